package dradatra.weather.update.parser

import dradatra.library.tools.getHourOfDay
import dradatra.library.tools.toCalendar
import dradatra.weather.database.weather.Hour
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The 3-hour steps the weather worker stores when the hourly interval setting is 0. */
@RunWith(RobolectricTestRunner::class)
class SelfParserTest {

    private fun hour(time: String, state: String, conditions: Int, probability: Int, rainfall: Float) = Hour().apply {
        this.time = time.toCalendar()
        announcedTime = "2024070100".toCalendar()
        this.state = state
        weatherConditions = conditions
        rainfallProbability = probability
        this.rainfall = rainfall
        windDirection = "북"
    }

    @Test
    fun to3hMergesThreeHoursUnderTheirRepresentativeState() {
        val merged = SelfParser.to3h(listOf(
                hour("2024070101", "약한비", 8, 60, 0.5f),
                hour("2024070102", "강한비", 8, 80, 20f),
                hour("2024070103", "흐림", 3, 30, 0f)
        ))!!
        assertEquals(1, merged.size)
        with(merged.single()) {
            assertEquals(3, time.getHourOfDay())
            // The most frequent condition wins, and among its states the stronger word.
            assertEquals("강한비", state)
            assertEquals(8, weatherConditions)
            assertEquals(80, rainfallProbability)
            assertEquals(20.5f, rainfall, 0.001f)
        }
    }

    @Test
    fun weekExplainTakesTheTextListOfTheMidTermPage() {
        // Lines as HtmlParser hands them on: trimmed, one per page line.
        val explain = SelfParser.weekExplain(listOf(
                "</ul>",
                "<ul class=\"txt\">",
                "<li>○ (강수) 2일 비<br />○ (기온) 평년과 비슷</li>",
                "</ul>",
                "<li>다른 목록</li>"
        ))
        assertEquals("● (강수) 2일 비\n\n● (기온) 평년과 비슷", explain)
    }
}
