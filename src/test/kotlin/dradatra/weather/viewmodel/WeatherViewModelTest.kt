/*
 * Stores one week explanation and two hourly rows for favorite 1, then creates WeatherViewModel
 * and selects that favorite through its favoriteId LiveData. It checks the formatted values that
 * the weekExplain and hours LiveData emit. Every read goes through the await extension, which
 * turns the main looper until a first value arrives.
 */
package dradatra.weather.viewmodel

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import dradatra.library.tools.toCalendar
import dradatra.weather.database.weather.Hour
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.database.weather.WeekExplain
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The main screen's view model shows what the update stored for the chosen favorite. Pending:
 * WeatherIcon.getInstance, which the view model calls first, decodes the placeholder colour
 * drawables as bitmaps and throws NotFoundException.
 */
@RunWith(RobolectricTestRunner::class)
class WeatherViewModelTest {

    private val application: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        WeatherDatabase.INSTANCE?.close()
        WeatherDatabase.INSTANCE = null
    }

    /**
     * Registers a forever observer, then up to 500 times idles the main looper and sleeps 10 ms
     * while nothing has arrived, about 5 seconds at most. Once a value is in, the remaining rounds
     * do nothing. The first emitted value is returned. If none came, values.first() throws and the
     * test fails.
     */
    private fun <T> LiveData<T>.await(): T? {
        val values = mutableListOf<T?>()
        val observer = Observer<T> { values.add(it) }
        observeForever(observer)
        repeat(500) {
            if (values.isEmpty()) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        // The observer is removed so it does not keep collecting during later reads.
        removeObserver(observer)
        return values.first()
    }

    @Test
    fun favoriteStoredForecastIsShown() {
        val database = WeatherDatabase.getInstance(application)
        // 2023-11-15 07:13 KST and the hour after it
        val first = 1_700_000_000_000L
        runBlocking(Dispatchers.IO) {
            database.weekExplainDao().replace(listOf(WeekExplain().apply { favoriteId = 1; explain = "맑음" }))
            database.hourDao().replace(listOf(first, first + 3_600_000L).map {
                // Humidity 60 and a rainfallProbability of -1 are what the assertions below expect
                // as "60%" and "-".
                Hour().apply { favoriteId = 1; time = it.toCalendar(); humidity = 60; rainfallProbability = -1 }
            })
        }
        val viewModel = WeatherViewModel(application)
        // The id is set after construction; favorite 1 is the id the stored rows carry.
        viewModel.favoriteId.value = 1

        assertEquals("맑음", viewModel.weekExplain.await())
        val hours = viewModel.hours.await()!!
        assertEquals(listOf("07", "08"), hours.map { it.uiHourOfDay })
        assertEquals("60%", hours[0].uiHumidity)
        assertEquals("-", hours[0].uiRainfallProbability)
    }
}
