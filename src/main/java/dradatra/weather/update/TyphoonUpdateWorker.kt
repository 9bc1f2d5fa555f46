/*
 * Fetches typhoon data over a network connection and stores it. beginUnique queues the work, and
 * doWork writes each parsed image to app storage, replaces the typhoon rows, then records the
 * update time. Any exception in these steps fails the work, so the time is recorded only after the
 * images and rows are written.
 */
package dradatra.weather.update

import android.content.Context
import android.graphics.Bitmap
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.File
import java.io.FileOutputStream
import dradatra.library.tools.Log
import dradatra.library.tools.kstCalendar
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.update.parser.kma.RadarParser
import dradatra.weather.util.RecordUtils

/** Typhoon update: the parsed typhoons replace the stored ones, each image is kept as typhoon_<order>.png. */
class TyphoonUpdateWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
  companion object {
    val log = Log("TyphoonUpdateWorker")
    const val TAG = "TyphoonUpdateWorker"

    @JvmStatic
    fun beginUnique(context: Context) {
      val request = OneTimeWorkRequestBuilder<TyphoonUpdateWorker>()
          .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
          .build()
      // KEEP under the class name drops a new request while one is queued or running, so repeated
      // calls lead to one update.
      WorkManager.getInstance(context)
          .beginUniqueWork(TyphoonUpdateWorker::class.java.simpleName, ExistingWorkPolicy.KEEP, request)
          .enqueue()
    }
  }

  override fun doWork(): Result {
    try {
      val (images, typhoons) = RadarParser.v3()
      images.forEach { (order, image) ->
        FileOutputStream(File(applicationContext.filesDir, "typhoon_$order.png")).use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
      }
      WeatherDatabase.getInstance(applicationContext).typhoonDao().replace(typhoons)
      RecordUtils.putTyphoonUpdatedTime(applicationContext, kstCalendar)
    } catch (e: Exception) {
      log.m("TyphoonUpdate error.", e)
      return Result.failure()
    }
    return Result.success()
  }
}
