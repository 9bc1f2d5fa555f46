/*
 * Runs widget-table reads and writes on the IO dispatcher and, after a favorite change, asks
 * WidgetUpdater to refresh that widget.
 */
package dradatra.weather.util.database

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.database.weather.Widget
import dradatra.weather.database.weather.WidgetDao_Impl
import dradatra.weather.widget.WidgetUpdater

object WidgetUtils {

    /**
     * Resolves the DAO from the given context on each call instead of caching it.
     */
    private val dao: (Context) -> WidgetDao_Impl = { WeatherDatabase.getInstance(it).widgetDao() }

    suspend fun add(context: Context, widget: Widget) {
        withContext(Dispatchers.IO) {
            dao(context).insert(widget)
        }
    }

    suspend fun changeFavoriteId(context: Context, appWidgetId: Int, favoriteId: Int) = withContext(Dispatchers.IO) {
        dao(context).updateFavoriteId(appWidgetId, favoriteId)
        // The new Widget is given just the appWidgetId of the widget to refresh.
        WidgetUpdater.update(context, false, Widget().also { it.appWidgetId = appWidgetId })
    }

    suspend fun delete(context: Context, vararg appWidgetIds: Int) = withContext(Dispatchers.IO) {
        // Deletes each id with its own DAO call; an empty vararg deletes nothing.
        appWidgetIds.forEach { dao(context).delete(it) }
    }
    
}
