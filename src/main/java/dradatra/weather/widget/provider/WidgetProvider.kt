package dradatra.weather.widget.provider

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import dradatra.weather.database.weather.Widget
import dradatra.weather.util.database.WidgetUtils
import dradatra.weather.widget.WidgetUpdater

/**
 * The home screen's widget providers, one a size (res/xml/appwidget_*.xml, configured by the
 * WidgetConfigureActivity of that size): the host's update draws each widget from its stored row
 * (a widget not configured yet has none and is left as it is), and a widget the host deletes loses
 * its row.
 */
abstract class WidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetIds.forEach { id -> WidgetUpdater.updateAsync(context, Widget().also { it.appWidgetId = id }) }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        val result = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            WidgetUtils.delete(context, *appWidgetIds)
            result.finish()
        }
    }
}

class WidgetProvider1x1Now : WidgetProvider()
class WidgetProvider2x1Dust : WidgetProvider()
class WidgetProvider2x1Now : WidgetProvider()
class WidgetProvider4x1Clock : WidgetProvider()
class WidgetProvider4x1Hour : WidgetProvider()
class WidgetProvider4x1Week : WidgetProvider()
class WidgetProvider4x2ClockHour : WidgetProvider()
class WidgetProvider4x2ClockWeek : WidgetProvider()
class WidgetProvider4x2Hour : WidgetProvider()
class WidgetProvider4x2Mix : WidgetProvider()
class WidgetProvider4x3ClockMix : WidgetProvider()
class WidgetProvider4x3Mix : WidgetProvider()
