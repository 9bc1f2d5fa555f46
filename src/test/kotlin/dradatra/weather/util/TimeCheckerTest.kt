/*
 * Checks TimeChecker.shouldUpdateDustFigure against dust rows stored for two enabled favorites,
 * each row stamped a given number of minutes before now. Three stored sets are tried in turn. The
 * first is favorite 1 at 10 minutes alone, the second adds favorite 2 at 100 minutes, and the
 * third is favorite 2 at 60 minutes alone. The first two are expected to be due and the last not.
 */
package dradatra.weather.util

import dradatra.library.tools.kstCalendar
import dradatra.weather.database.favorite.Favorite
import dradatra.weather.database.favorite.FavoriteDatabase
import dradatra.weather.database.weather.Dust
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.tools.migrate.AddressUpdater
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TimeCheckerTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun closeDatabases() {
        FavoriteDatabase.INSTANCE?.close()
        FavoriteDatabase.INSTANCE = null
        WeatherDatabase.INSTANCE?.close()
        WeatherDatabase.INSTANCE = null
    }

    /**
     * Only the favorite id and the time, moved minutesAgo minutes back from kstCalendar, differ
     * between rows.
     */
    private fun dust(favoriteId: Int, minutesAgo: Int) =
        Dust(0, favoriteId, kstCalendar.apply { add(java.util.Calendar.MINUTE, -minutesAgo) }, 30, 15, 0f, 0f, 0f, 0f)

    @Test
    fun dustFigureIsDueForAFavoriteWithoutRowsOrAnOldRow() = runBlocking(Dispatchers.IO) {
        // Address data is loaded first so that favorites can point at address ids 8 and 10.
        AddressUpdater.update(context)
        val favorites = FavoriteDatabase.getInstance(context).favoriteDao()
        favorites.insert(Favorite().apply { id = 1; addressId = 8; enabled = true })
        favorites.insert(Favorite().apply { id = 2; addressId = 10; enabled = true })
        val dustDao = WeatherDatabase.getInstance(context).dustDao()

        dustDao.set(listOf(dust(1, 10)))
        assertTrue(TimeChecker.shouldUpdateDustFigure(context))

        dustDao.set(listOf(dust(1, 10), dust(2, 100)))
        assertTrue(TimeChecker.shouldUpdateDustFigure(context))

        dustDao.set(listOf(dust(2, 60)))
        // Only a 60-minute-old row for favorite 2 is stored here, and it is expected not to be
        // due.
        assertFalse(TimeChecker.shouldUpdateDustFigure(context))
    }
}
