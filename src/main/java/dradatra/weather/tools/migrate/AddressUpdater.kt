package dradatra.weather.tools.migrate

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dradatra.weather.database.favorite.Address
import dradatra.weather.database.favorite.FavoriteDatabase

/**
 * Fills the address table from the bundled address data (assets/address.csv: a header line, then
 * id, loc1, loc2, loc3, the observation station ids for temperature and state, the forecast zone
 * code, latitude and longitude). A row keeps its id, so a favorite keeps its place across updates.
 */
object AddressUpdater {

    suspend fun update(context: Context) = withContext(Dispatchers.IO) {
        val addresses = context.assets.open("address.csv").bufferedReader().useLines { lines ->
            lines.drop(1).filter { it.isNotBlank() }.map { line ->
                val column = line.split(',')
                Address(
                    column[0].toInt(), column[1], column[2], column[3], column[4].toInt(),
                    column[5].toInt(), column[6].toLong(), column[7].toFloat(), column[8].toFloat()
                )
            }.toList()
        }
        FavoriteDatabase.getInstance(context).addressDao().insert(addresses)
    }
}
