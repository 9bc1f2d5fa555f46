/*
 * Maps a full province name to an integer code, then turns that code plus the place names into a
 * city label. toCity expects a code from get, since any other value throws, and several provinces
 * share one code, so toCity tells them apart again by loc1.
 */
package dradatra.weather.database

import dradatra.library.tools.removeLast

object WeekCode {
    
    /**
     * Matches only the full official name, such as 서울특별시, not the shortened form; anything else
     * throws IllegalStateException.
     */
    fun get(loc1: String): Int {
        return when (loc1) {
            "제주특별자치도" -> 184
            "부산광역시" -> 159
            "광주광역시" -> 156
            "서울특별시" -> 109
            "경기도" -> 109
            "전북특별자치도" -> 146
            "대구광역시" -> 143
            "대전광역시" -> 133
            "강원특별자치도" -> 105
            "세종특별자치시" -> 133
            "울산광역시" -> 159
            "경상남도" -> 159
            "경상북도" -> 143
            "인천광역시" -> 109
            "전라남도" -> 156
            "충청남도" -> 133
            "충청북도" -> 131
            else -> throw IllegalStateException("Wrong loc1.")
        }
    }
    
    fun toCity(weekCode: Int, loc1: String, _loc2: String, loc3: String): String {
        // Only the first space-separated token of _loc2 is used, so 수원시 장안구 yields 수원시.
        val guGunByBlank = _loc2.split(" ").first()
        return when (weekCode) {
            105 -> {
                if (loc3 == "대관령면") "대관령" else guGunByBlank.removeLast()
            }
            109 -> {
                if (loc1 == "서울특별시") "서울"
                else if (guGunByBlank == "강화군") "강화"
                else if (loc3 == "백령면") "백령도"
                else if (loc1 == "인천광역시") "인천"
                else guGunByBlank.removeLast()
            }
            131 -> {
                if (loc3 == "추풍령면") {
                    "추풍령"
                } else {
                    guGunByBlank.removeLast()
                }
            }
            133 -> {
                if (loc1 == "대전광역시") "대전"
                else if (loc1 == "세종특별자치시") "세종"
                else guGunByBlank.removeLast()
            }
            143 -> {
                // 군위군 is tested before loc1, so it yields 군위 even when loc1 is 대구광역시.
                if (guGunByBlank == "군위군") "군위"
                else if (loc1 == "대구광역시") "대구"
                else if (loc3 == "독도") "독도"
                else if (guGunByBlank == "울릉군") "울릉도"
                else guGunByBlank.removeLast()
            }
            146 -> guGunByBlank.removeLast()
            156 -> {
                if (loc1 == "광주광역시") "광주"
                else if (loc3 == "흑산면") "흑산도"
                else guGunByBlank.removeLast()
            }
            159 -> {
                if (loc1 == "부산광역시") "부산"
                else if (loc1 == "울산광역시") "울산"
                else guGunByBlank.removeLast()
            }
            184 -> {
                if (guGunByBlank == "이어도") "이어도"
                else if (loc3 == "성산읍") "성산"
                else if (loc3 == "추자면") "추자도"
                else guGunByBlank.removeLast()
            }
            else -> {
                // Codes that get never returns end here.
                throw IllegalStateException("Wrong week code.")
            }
        }
    }
    
}
