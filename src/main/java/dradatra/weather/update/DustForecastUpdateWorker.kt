/*
 * Fetches dust forecasts and their levels from several parsers, picks one source per run and
 * stores the result in the weather database. beginUnique enqueues a single network-bound job, and
 * the WorkManager entry point reads the source and inspect flags from input data before calling
 * the three-argument doWork. Every candidate source is a lazy value, so only the parsers a run
 * actually reads make network calls, and each succeeds at most once. The O3 part is a shared lazy
 * value appended to all three combined sources, so it is fetched once per run.
 */
package dradatra.weather.update

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.util.Calendar
import dradatra.library.tools.Log
import dradatra.library.tools.emptyCalendar
import dradatra.library.tools.kstCalendar
import dradatra.library.tools.random
import dradatra.weather.database.weather.DustForecast
import dradatra.weather.database.weather.DustForecastLevel
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.update.parser.airkorea.DustForecastParser

class DustForecastUpdateWorker
constructor(context: Context, parameters: WorkerParameters) : Worker(context, parameters)
{

    companion object
    {

        val log: Log = Log("DustForecastUpdateWorker")
        const val TAG = "DustForecastUpdateWorker"

        @JvmStatic
        fun beginUnique(context: Context, updateSource: Int) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val data = workDataOf(
                "KEY_UPDATE_SOURCE" to updateSource,
                "KEY_INSPECT" to false
            )

            val dataRequest = OneTimeWorkRequestBuilder<DustForecastUpdateWorker>()
                .setConstraints(constraints)
                .setInputData(data)
                .build()

            val policy = ExistingWorkPolicy.KEEP

            WorkManager.getInstance(context)
                .beginUniqueWork(DustForecastUpdateWorker::class.java.simpleName, policy, dataRequest)
                .enqueue()
        }


        // True from April 15 until October 15, 16:30 (KST) of the current year
        @JvmStatic
        val shouldUpdateO3 : Boolean
            get() {
                val now = kstCalendar

                val year = now.get(Calendar.YEAR)

                val start = emptyCalendar.apply {
                    set(year, 3, 15)
                }

                val end = emptyCalendar.apply {
                    set(year, 9, 15, 16, 30)
                }

                val isNow = (now >= start) && (now <= end)

                return isNow
            }

        // Fails when the earliest forecast has no text.
        fun check(code: Int, forecastList: List<DustForecast>)
        {
            // An empty list gives null here, so it fails just like a blank forecast text.
            val nearestDate = forecastList.minByOrNull(DustForecast::date)?.forecast
            if (!nearestDate.isNullOrEmpty()) return

            error("Empty ($code) forecast.")
        }
    }


    fun doWork(context: Context, source: Int, inspect: Boolean)
    {
        // Holds for the values 0 through 6, so 7 of the 10 possible results prefer the open API
        // and the rest prefer the pc parser.
        val isOpenApiLucky = random.nextInt(10) < 7

        // Shared by the O3 reference and dustForecastFuture; if it throws, the lazy stores nothing
        // and the next read calls the parser again.
        val pcFuture by lazy { DustForecastParser.pc() }
        val o3Future: Pair<List<DustForecast>, List<DustForecastLevel>> by lazy {
            // Outside the O3 window the combined sources hold only the results of the other
            // parsers.
            if (!shouldUpdateO3) return@lazy emptyList<DustForecast>() to emptyList<DustForecastLevel>()

            val openApiO3Future by lazy { DustForecastParser.openApi(2) }

            // The O3 entries that are stored always come from mobile(2); this reference only
            // supplies causes. The open API is tried first only when it is preferred and source is
            // not 2, then the other parser; if both throw, the reference is empty and no cause is
            // filled in.
            val reference = try
            {
                if (isOpenApiLucky && source != 2) openApiO3Future else pcFuture
            } catch (e0: Exception)
            {
                try
                {
                    if (isOpenApiLucky && source != 2) pcFuture else openApiO3Future
                } catch (e1: Exception)
                {
                    emptyList<DustForecast>() to emptyList<DustForecastLevel>()
                }
            }

            // Mobile O3 forecasts take a missing cause from the matching reference forecast.
            DustForecastParser.mobile(2).also { mobile ->
                for (forecast in mobile.first)
                {
                    // The first reference entry with the same date and substance wins; mobile
                    // entries without a match are left unchanged.
                    val matched = reference.first.firstOrNull {
                        forecast.date == it.date && forecast.airPollutionSubstance == it.airPollutionSubstance
                    } ?: continue

                    if (!forecast.cause.isNullOrEmpty()) continue
                    if (!matched.cause.isNullOrEmpty()) forecast.cause = matched.cause
                }
            }
        }
        val dearFuture         by lazy {
            // Concatenates the forecasts and levels of openApi(0) and openApi(1) pairwise, before
            // the O3 part is appended.
            val pm = DustForecastParser.openApi(0).let { pm10 -> DustForecastParser.openApi(1).let { pm10.first + it.first to pm10.second + it.second } }
            pm.first + o3Future.first to pm.second + o3Future.second
        }
        val dustForecastFuture by lazy {
            pcFuture.first + o3Future.first to pcFuture.second + o3Future.second
        }
        val dustGraphFuture    by lazy {
            val pm = DustForecastParser.mobile(1)
            pm.first + o3Future.first to pm.second + o3Future.second
        }

        val order = if (isOpenApiLucky) listOf( "open api", "pc", "mobile" ) else listOf( "pc", "open api", "mobile" )

        // Only source 0 validates and falls back. For example, when the open API is preferred and
        // dearFuture throws or fails check 1, dustForecastFuture is tried under check 2, then
        // dustGraphFuture under check 3, whose failure ends the run. Sources 1 to 3 are stored
        // without check.
        val forecastPair = when (source)
        {
           0 -> try                            { (if (isOpenApiLucky) dearFuture else dustForecastFuture).also { check(1, it.first) } }
                catch (e0: Exception)
           {
                try                             { (if (isOpenApiLucky) dustForecastFuture else dearFuture).also { check(2, it.first) } }
                catch (e1: Exception)           { dustGraphFuture    .also { check(3, it.first) } }
           }
           1 -> dearFuture
           2 -> dustForecastFuture
           3 -> dustGraphFuture
            else                               -> error("Wrong source.")
        }

        // Forecasts are inserted before their levels.
        WeatherDatabase.getInstance(context).apply {
            dustForecastDao().insert(forecastPair.first)
            DustForecastLevelDao().insert(forecastPair.second)

            // Inspect reads all three combined sources, so every parser is called even though only
            // forecastPair is stored.
            if (inspect)
            {
                val dearFutureInspect  = dearFuture
                val dustForecastInspect= dustForecastFuture
                val dustGraphInsoect   = dustGraphFuture

                dearFutureInspect .first.filter { it.airPollutionSubstance == 1 } to
                dearFutureInspect .second.filter { it.airPollutionSubstance == 1 } to
                dustForecastInspect.first.filter { it.airPollutionSubstance == 1 } to
                dustForecastInspect.second.filter { it.airPollutionSubstance == 1 } to
                dustGraphInsoect  .first.filter { it.airPollutionSubstance == 1 } to
                dustGraphInsoect  .second.filter { it.airPollutionSubstance == 1 }
            }
        }
    }

    // Missing keys fall back to source 0, the automatic order with fallbacks, and no inspection.
    // Any exception ends the job as failure rather than retry.
    override fun doWork(): Result
    {
        val startTime = System.currentTimeMillis()

        try
        {
            val source  = inputData.getInt    ("KEY_UPDATE_SOURCE", 0)
            val inspect = inputData.getBoolean("KEY_INSPECT", false)

            doWork(applicationContext, source, inspect)
        } catch (exception: Exception)
        {
            return Result.failure()
        }

        return Result.success()
    }
}
