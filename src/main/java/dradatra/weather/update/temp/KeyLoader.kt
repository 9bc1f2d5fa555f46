package dradatra.weather.update.temp

import dradatra.library.tools.HtmlParser

/**
 * The client for apihub.kma.go.kr, whose URLs end in "authKey=": the key is appended to them. No
 * key is shipped, so [AUTH_KEY] is empty and the URLs go out as written.
 */
object KeyLoader {
    private const val AUTH_KEY = ""

    private fun withKey(url: String) = if (url.endsWith("authKey=")) url + AUTH_KEY else url

    fun parse(url: String): ArrayList<String> = HtmlParser.parse(withKey(url))

    fun parse(timeout: Int, url: String, charset: String): ArrayList<String> =
        HtmlParser.parse(withKey(url), charset, timeout)

    /** Condition codes with precipitation: rain, shower, thunder, snow, rain and snow. */
    fun rainCodes() = listOf(8, 9, 10, 11, 12)
}
