/*
 * Shortens province-level names and derives region labels from them. toLoc1 strips suffixes to a
 * short name, and the other two methods both start from that short name: one picks a district
 * token and the other splits Gyeonggi and Gangwon into sub-regions.
 */
package dradatra.weather.database

object AirkoreaLocation {
    
    fun toLoc1(loc1: String): String {
        var name = loc1
        
        // Only one of 도 or 시 is removed, and replace drops every occurrence. For example, 경상남도
        // loses 도 to give 경상남, then the 경상 branch below removes 상, giving 경남.
        if (name.contains("도")) {
            name = name.replace("도", "")
        } else if (name.contains("시")) {
            name = name.replace("시", "")
        }
        
        if (name.contains("특별자치")) {
            name = name.replace("특별자치", "")
        } else if (name.contains("광역")) {
            name = name.replace("광역", "")
        } else if (name.contains("특별")) {
            name = name.replace("특별", "")
        } else if (name.startsWith("경상")) {
            name = name.replace("상", "")
        } else if (name.startsWith("전라")) {
            name = name.replace("라", "")
        } else if (name.startsWith("충청")) {
            name = name.replace("청", "")
        }
    
        return name
    }
    
    fun toOpenApiLoc2(loc1: String, loc2: String): String {
        val openLoc1 = toLoc1(loc1)
        // Keeps the text before the first space, so 수원시 장안구 gives 수원시, but Sejong gets a fixed
        // value instead.
        val guBunByBlank = loc2.split(" ").first()
        return if ("세종" == openLoc1) "세종시" else guBunByBlank
    }

    fun toForecastLevelLoc1(loc1: String, loc2: String): String {
        var forecastLoc1 = toLoc1(loc1)

        if (forecastLoc1 == "경기") {
            // loc2 is matched whole, so 고양시 덕양구 falls to 경기남부.
            when (loc2) {
                "가평군",
                "고양시",
                "구리시",
                "양주시",
                "연천군",
                "파주시",
                "포천시",
                "남양주시",
                "동두천시",
                "의정부시" -> forecastLoc1 += "북부"
        
                else -> forecastLoc1 = "경기남부"
            }
        } else if (forecastLoc1 == "강원") {
            when(loc2) {
                "양구군",
                "영월군",
                "원주시",
                "철원군",
                "춘천시",
                "횡성군",
                "화천군" -> forecastLoc1 = "영서"
                else -> forecastLoc1 = "영동"
            }
        }
        
        return forecastLoc1
    }

}
