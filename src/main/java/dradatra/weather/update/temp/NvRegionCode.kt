/*
 * Turns a Korean address into a query for the weather autocomplete endpoint, and turns a latitude
 * and longitude into grid cell indices. getMergedLoc normalizes the region, city and street names
 * before getJsonArray URL-encodes them and returns the first item array of the response. toGrid is
 * standalone projection math that ApiHubParser.Url uses for nx and ny.
 */
package dradatra.weather.update.temp

import java.net.URLEncoder
import java.util.regex.Pattern
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.tan
import org.json.JSONArray
import org.json.JSONObject
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log

@Suppress("DeferredResultUnused", "SpellCheckingInspection")
object NvRegionCode {

    val log = Log("NvRegionCode")

    /**
     * Only items[0] is returned. An empty items array makes getJSONArray(0) throw JSONException.
     */
    fun getJsonArray(region: String, city: String, street: String?): JSONArray =
            HtmlParser.parse("https://ac.weather.naver.com/ac?q_enc=utf-8&r_format=json&r_enc=utf-8&r_lt=1&st=1&q=" +
                    URLEncoder.encode(getMergedLoc(region, city, street), "UTF-8")
            ).let { JSONObject(it.joinToString("\n")).getJSONArray("items").getJSONArray(0) }

    val coordinateConverterLog = Log("CoordinateConverter")

    fun getMergedLoc(region: String, city: String, street: String?) =
            StringBuilder(if (region != city && region == "제주특별자치도") "제주도" else region).apply {
                if (region != city) {
                    append(" ")
                    append(if (city == "이어도") "서귀포시" else city)
                }
                if (street != null) {
                    append(" ")
                    append(
                            if (street == "이어도") "대정읍"
                            else if (Pattern.compile(".*\\d.*").matcher(street).matches()) street.replace("제", "")
                            else street
                    )
                }
            }.toString()


    /**
     * A Lambert conformal conic projection onto a 5 km grid. wMath holds the cone constant SN, the
     * scale SF and the origin radius RO, all derived from SL1, SL2, OLAT and OLON. wMap holds the
     * point's radius and angle on the cone.
     */
    fun toGrid(lat: Float, lon: Float): Pair<Int, Int> {
        val wMath = object {
            val PI = Math.PI
            val radians = Math.PI / 180.0f
            val SL1 = 30.0f
            val SL2 = 60.0f
            val OLON = 126.0f
            val OLAT = 38.0f
            val XO = 43
            val YO = 136
            val RADIUS = 6371.00877    // 지도반경
            val GRID = 5.0             // 격자간격(km)
            val RE = RADIUS / GRID;
            val SLAT1 = SL1 * radians;
            val SLAT2 = SL2 * radians;
            val OLON1 = OLON * radians;
            val OLAT1 = OLAT * radians;
            val sn = tan(PI * 0.25 + SLAT2 * 0.5) / tan(PI * 0.25 + SLAT1 * 0.5)
            val sf = tan(PI * 0.25 + SLAT1 * 0.5);
            val SN = ln(cos(SLAT1) / cos(SLAT2)) / ln(sn);
            val SF = sf.pow(SN) * cos(SLAT1) / SN;
            val RO = RE * SF / tan(PI * 0.25 + OLAT1 * 0.5).pow(SN);
        }
        val wMap = object {
            val ro = wMath.RE * wMath.SF / tan(wMath.PI * 0.25 + (lat) * wMath.radians * 0.5).pow(wMath.SN)
            // The longitude offset is wrapped into [-π, π] before it is scaled by SN, so points
            // across the antimeridian are not off by a full turn.
            val theta = ((lon) * wMath.radians - wMath.OLON1).let { if (it > wMath.PI) it - 2.0 * wMath.PI else if (it < -wMath.PI) it + 2.0 * wMath.PI else it } * wMath.SN
        }
        // x grows eastward with sin θ. y is RO minus ro cos θ, so it grows northward. XO and YO
        // are added as offsets, and floor(v + 0.5) rounds each value to the nearest integer.
        return Pair(floor(wMap.ro * sin(wMap.theta) + wMath.XO + 0.5).toInt(), floor(wMath.RO - wMap.ro * cos(wMap.theta) + wMath.YO + 0.5).toInt())
    }

    val nvDustStationLog = Log("NvDustStation")
}
