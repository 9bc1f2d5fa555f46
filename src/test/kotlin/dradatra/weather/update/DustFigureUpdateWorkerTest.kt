/*
 * Runs the dust figure update end to end through the real WorkManager. It inserts favorites into
 * the favorite database, then starts the work either through FavoriteUtils.beginUpdate or directly
 * with DustFigureUpdateWorker.beginUnique. runWork then pumps the work until a condition over
 * weather.db or the work states holds. The helpers read each favorite's stored row through the
 * dust DAO and flatten it into six floats, so one assertion compares a whole reading. The second
 * test checks that a failing run leaves earlier figures in place.
 */
package dradatra.weather.update

import androidx.preference.PreferenceManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import dradatra.weather.WeatherServices
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.releaseWorkAndDatabases
import dradatra.weather.runWork
import dradatra.weather.runningWorkManagerWithAddresses
import dradatra.weather.tools.migrate.AddressUpdater
import dradatra.weather.util.database.FavoriteUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The dust figure update through the real WorkManager and worker, against the weather services'
 * stand-in (stubs/server): address 14 (우1동, Busan) is nearest to station 우동, address 1
 * (청운효자동, Seoul) to 종로구.
 */
@RunWith(RobolectricTestRunner::class)
class DustFigureUpdateWorkerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored value, so each access asks for the current instance rather than
     * holding one across setup and teardown.
     */
    private val workManager get() = WorkManager.getInstance(app)
    private val database get() = WeatherDatabase.getInstance(app)

    @Before
    fun init() {
        runningWorkManagerWithAddresses(app)
    }

    @After
    fun tearDown() = releaseWorkAndDatabases(app)

    /**
     * Blocks the test thread until the insert finishes, so the favorite exists before any update
     * is started.
     */
    private fun favorite(id: Int, addressId: Int) = runBlocking(Dispatchers.IO) {
        FavoriteDatabase.getInstance(app).favoriteDao().insert(Favorite().apply { this.id = id; this.addressId = addressId; enabled = true })
    }

    /**
     * True once no work is enqueued, running or blocked; succeeded, failed and cancelled work does
     * not count.
     */
    private fun allWorkEnded() = workManager.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED)).get().isEmpty()

    /**
     * Returns null while no row is stored for the favorite; figures then returns null too, which
     * the failing-run test relies on.
     */
    private fun dust(favoriteId: Int) = runBlocking(Dispatchers.IO) { database.dustDao().get(favoriteId) }

    /**
     * pm10 and pm25 are compared as integers elsewhere, so they are turned into floats here to
     * give one list type, e.g. [24, 11, 0.032, 0.012, 0.3, 0.003] for favorite 1 on clear.csv.
     */
    private fun figures(favoriteId: Int) = dust(favoriteId)?.run { listOf(pm10.toFloat(), pm25.toFloat(), o3, no2, co, so2) }

    private fun dustUpdate(): WorkInfo.State {
        // The isNotEmpty check keeps the wait from ending before the work is enqueued, because
        // all() on an empty list is true.
        runWork(app) { workManager.getWorkInfosForUniqueWork("DustFigureUpdateWorker").get().let { it.isNotEmpty() && it.all { work -> work.state.isFinished } } }
        // single() also asserts that exactly one run exists under the unique name.
        return workManager.getWorkInfosForUniqueWork("DustFigureUpdateWorker").get().single().state
    }

    @Test
    fun theWeatherUpdateStoresEachFavoritesFiguresFromItsNearestStation() {
        favorite(1, 14)
        favorite(2, 1)
        WeatherServices("clear.csv").use { services ->
            // The weather update of condition 2 enqueues the dust update for every favorite.
            FavoriteUtils.beginUpdate(app)
            // Waiting for both rows and for all work to end means the request log is complete when
            // it is inspected.
            runWork(app) { dust(1) != null && dust(2) != null && allWorkEnded() }
            // The open API answers that the key is not registered; the station pages give the figures.
            assertTrue(services.requests.any { it.startsWith("200 apis.data.go.kr/B552584/ArpltnStatsSvc/getCtprvnMesureSidoLIst?") })
            assertTrue(services.requests.contains("200 m.airkorea.or.kr/main/townInfo?tmY=187012&tmX=397052"))
            assertTrue(services.requests.none { "air-station.do" in it || "quality__notice" in it })
        }
        assertEquals(listOf(24f, 11f, 0.032f, 0.012f, 0.3f, 0.003f), figures(1))
        assertEquals(listOf(31f, 14f, 0.021f, 0.024f, 0.4f, 0.003f), figures(2))
        // Announced at the current hour.
        val announced = dust(1)!!.announcedTime.timeInMillis
        // The remainder check requires an exact hour boundary, and the difference in [0,
        // 3_600_000) pins it to the current hour; at 10:25 only 10:00 passes.
        assertTrue(announced % 3_600_000 == 0L && System.currentTimeMillis() - announced in 0 until 3_600_000)

        WeatherServices("snow.csv").use {
            FavoriteUtils.beginUpdate(app)
            // Rows from the first run already exist, so the wait keys on favorite 1's PM10
            // reaching snow.csv's 58 rather than on a non-null row.
            runWork(app) { dust(1)?.pm10 == 58 && allWorkEnded() }
        }
        assertEquals(listOf(58f, 33f, 0.018f, 0.031f, 0.6f, 0.004f), figures(1))
        assertEquals(listOf(87f, 46f, 0.012f, 0.045f, 0.8f, 0.005f), figures(2))
    }

    @Test
    fun aFavoriteWhoseStationTheDataLacksFailsTheRunAndKeepsTheStoredFigures() {
        favorite(1, 14)
        WeatherServices("clear.csv").use {
            DustFigureUpdateWorker.beginUnique(-1, app)
            assertEquals(WorkInfo.State.SUCCEEDED, dustUpdate())
        }
        // Address 7, 신사동 in Seoul, is more than 5 km from every station in the data: no source
        // gives its figures, so the run stores nothing.
        favorite(2, 7)
        WeatherServices("snow.csv").use {
            DustFigureUpdateWorker.beginUnique(-1, app)
            // Favorite 2 has no station in the data, so the whole run is expected to end as
            // FAILED.
            assertEquals(WorkInfo.State.FAILED, dustUpdate())
        }
        // Favorite 1's station is in snow.csv with PM10 58, yet its row still holds clear.csv's
        // figures, so the failed run wrote nothing for any favorite.
        assertEquals(listOf(24f, 11f, 0.032f, 0.012f, 0.3f, 0.003f), figures(1))
        assertNull(dust(2))
    }
}
