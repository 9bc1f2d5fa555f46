/*
 * Converts address parts (loc1 province-level, loc2 district-level, loc3 town-level) into the
 * names and numeric codes grouped under Dust, Week and Warning. Most conversions first shorten
 * loc1 with toTwoLettersLoc1 and then pick a name from fixed lists. Names outside those lists fall
 * back to a trimmed loc1 or loc2, while an unknown weekly province or code throws
 * IllegalStateException.
 */
package dradatra.weather.database

import dradatra.library.tools.containsAny
import dradatra.library.tools.removeLast

object AddressConverter {

    /**
     * 특별자치 is removed before 특별, because removing 특별 first would leave 자치 behind. The single
     * syllables 상, 라 and 청 are then dropped wherever they occur.
     */
    fun String.toTwoLettersLoc1() = removeLast().replace("특별자치", "").replace("광역", "").replace("특별", "").replace("상", "").replace("라", "").replace("청", "")

    object Dust {

        fun toOpenApiLoc2(loc1: String, loc2: String): String {
            val loc11 = loc1.toTwoLettersLoc1()
            return if (loc11 == "세종") {
                "세종시"
            } else {
                // Only the first space-separated word is kept, so "수원시 장안구" becomes "수원시".
                loc2.split(" ").first()
            }
        }

        fun toForecastLevelLoc1(loc1: String, loc2: String): String {
            val loc11 = loc1.toTwoLettersLoc1()
            // loc2 is compared as a whole string, so it must equal a listed name exactly. Any
            // other 경기 or 강원 value falls into the else zone.
            return when (loc11) {
                "경기" -> when (loc2) {
                    "의정부시", "구리시", "남양주시", "가평군", "양주시", "동두천시", "연천군", "파주시", "고양시", "포천시" -> "경기북부"
                    else -> "경기남부"
                }

                "강원" -> when (loc2) {
                    "양구군", "영월군", "원주시", "철원군", "춘천시", "횡성군", "화천군" -> "영서"
                    else -> "영동"
                }

                else -> loc11
            }
        }

    }

    object Week {

        fun toCode(loc1: String) =
            when (val loc11 = loc1.toTwoLettersLoc1()) {
                "서울", "인천", "경기" -> 109
                "강원" -> 105
                "부산", "울산", "경남" -> 159
                "충남", "대전", "세종" -> 133
                "충북" -> 131
                "광주", "전남" -> 156
                "대구", "경북" -> 143
                "전북" -> 146
                "제주" -> 184
                else -> {
                    // An unrecognised loc1 throws here instead of returning a default code, and
                    // the message carries both the raw and the shortened name.
                    error("Wrong loc1. ($loc1 \u2192 $loc11)")
                }
            }

        fun toCity(code: Int, loc1: String, loc2: String, loc3: String): String {
            // lazy delays shortening loc1 and splitting loc2 until a branch reads them, and each
            // value is computed at most once.
            val loc11 by lazy { loc1.toTwoLettersLoc1() }
            val loc21 by lazy { loc2.split(" ").first() }
            // Each code checks its exceptions in order, and the first match wins; otherwise the
            // first word of loc2 is trimmed. For example, code 109 with loc1 shortened to 서울
            // returns 서울, and 184 keeps 이어도 whole.
            return when (code) {
                146 -> loc21.removeLast()
                143 -> if ("군위군" == loc21) loc21.removeLast() else if ("대구" == loc11) loc11 else if ("독도" == loc3) loc3 else if ("울릉군" == loc21) "울릉도" else loc21.removeLast()
                109 -> if ("강화군" == loc21) loc21.removeLast() else if ("백령면" == loc3) "백령도" else if (loc11 in listOf("서울", "인천")) loc11 else loc21.removeLast()
                156 -> if ("광주" == loc11) loc11 else if ("흑산면" == loc3) "흑산도" else loc21.removeLast()
                105 -> if (loc3 == "대관령면") loc3.removeLast() else loc21.removeLast()
                133 -> if (loc11 == "대전" || loc11 == "세종") loc11 else loc21.removeLast()
                184 -> if ("이어도" == loc21) loc21 else if ("성산읍" == loc3) loc3.removeLast() else if ("추자면" == loc3) "추자도" else loc21.removeLast()
                131 -> if ("추풍령면" == loc3) loc3.removeLast() else loc21.removeLast()
                159 -> if (loc11 in listOf("부산", "울산")) loc11 else loc21.removeLast()
                else -> error("Wrong week code.")
            }
        }

    }

    object Warning {

        fun toContentLoc1(loc1: String): String {
            // 전북특별자치도 is checked first so that it becomes 전북자치도 rather than following the generic
            // 특별자치도-to-도 rule. For example, 부산광역시 gives 부산.
            return when {
                loc1 == "전북특별자치도" -> "전북자치도"
                loc1.contains("광역시") -> return loc1.replace("광역시", "")
                loc1.contains("특별시") -> return loc1.replace("특별시", "")
                loc1.contains("특별자치시") -> return loc1.replace("특별자치시", "")
                loc1.contains("특별자치도") -> return loc1.replace("특별자치도", "도")
                else -> loc1
            }
        }

        /**
         * Only 서울, 부산 and 울산 are split into zones, by which district names loc2 contains, and the
         * first matching list wins. Any other city trims loc2 with removeLast.
         */
        fun toContentLoc2(contentLoc1: String, loc2: String): String =
            when (contentLoc1) {
                "서울" -> when {
                    loc2.containsAny("도봉구", "노원구", "강북구", "성북구", "동대문구", "중랑구", "성동구", "광진구") -> "동북권"
                    loc2.containsAny("강서구", "양천구", "구로구", "영등포구", "동작구", "관악구", "금천구") -> "서남권"
                    loc2.containsAny("은평구", "종로구", "마포구", "서대문구", "중구", "용산구") -> "서북권"
                    else -> "동남권"
                }

                "울산" -> if (loc2.containsAny("남구", "중구", "북구", "동구")) "울산동부" else "울산서부"

                "부산" -> when {
                    loc2.containsAny("강서구", "사하구", "서구", "중구", "동구", "영도구") -> "부산서부"
                    loc2.containsAny("금정구", "동래구", "연제구", "부산진구", "사상구", "북구") -> "부산중부"
                    else -> "부산동부"
                }

                else -> loc2.removeLast()
            }

    }

}
