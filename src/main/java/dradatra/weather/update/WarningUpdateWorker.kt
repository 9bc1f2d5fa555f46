/*
 * Fetches the current weather warning with RadarParser, checks every field, saves its two bitmaps
 * as PNG files, stores the warning in the database and posts a notification with its content. The
 * companion object decides how runs start: an hourly unique periodic job, an on-demand one-time
 * job, and cancelling the periodic one. Every run follows the same order, and any exception ends
 * it as a failure with the rest of the steps skipped.
 */
package dradatra.weather.update

import android.content.Context
import android.graphics.Bitmap
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import dradatra.library.tools.Log
import dradatra.library.tools.emptyCalendar
import dradatra.weather.database.weather.Warning
import dradatra.weather.database.weather.WeatherDatabase
import dradatra.weather.update.alarm.notify
import dradatra.weather.update.parser.kma.RadarParser

class WarningUpdateWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
  companion object {
    val log = Log("WarningUpdateWorker")
    const val TAG = "WarningUpdateWorker"

    const val PERIODIC_WORK_NAME = "PeriodicWarningUpdateWorker"

    /**
     * One periodic check serves every favorite's warning alarm. Its hour is the age past which
     * stored warnings count as stale.
     */
    @JvmStatic
    fun enqueuePeriodic(context: Context) {
      // The request runs every 60 minutes, and only while a network connection is available.
      val request = PeriodicWorkRequest.Builder(WarningUpdateWorker::class.java, 60L, TimeUnit.MINUTES)
          .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
          .build()
      // Enabling another favorite's warning alarm keeps the schedule already running.
      WorkManager.getInstance(context)
          .enqueueUniquePeriodicWork(PERIODIC_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
    }

    /** The panel's update button: one update now, dropped while another is queued or running. */
    @JvmStatic
    fun beginUnique(context: Context) {
      val request = OneTimeWorkRequestBuilder<WarningUpdateWorker>()
          .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
          .build()
      // This unique name differs from PERIODIC_WORK_NAME, so a manual run and the periodic run are
      // not deduplicated against each other.
      WorkManager.getInstance(context)
          .beginUniqueWork(WarningUpdateWorker::class.java.simpleName, ExistingWorkPolicy.KEEP, request)
          .enqueue()
    }

    @JvmStatic
    fun cancelPeriodic(context: Context) {
      // This only stops the periodic schedule; a one-time run queued by beginUnique is not
      // cancelled.
      WorkManager.getInstance(context).cancelUniqueWork(PERIODIC_WORK_NAME)
    }

    // Fails the update when any part of the parsed warning is missing.
    fun check(warning: Warning) {
      // error() throws IllegalStateException, which doWork catches and turns into a failed result.
      if (warning.announcedTime == emptyCalendar ||
          warning.takeEffectTime == emptyCalendar ||
          warning.updatedTime == emptyCalendar ||
          warning.content.isEmpty() ||
          warning.contentPreliminary.isEmpty() ||
          warning.image == null ||
          warning.imagePreliminary == null
      ) error("Invalid warning.")
    }
  }

  override fun doWork(): Result {
    log.m { "Running." }

    val begin = System.currentTimeMillis()

    try {
      // Network or parse errors thrown here reach the catch below, so nothing is written.
      val warning = RadarParser.v3_2()
      check(warning)

      val context = applicationContext

      // The file names are fixed, so each successful run overwrites the previous images.
      warning.image?.let {
        FileOutputStream(File(context.filesDir, "warning.png")).use { out -> it.compress(Bitmap.CompressFormat.PNG, 100, out) }
      }
      warning.imagePreliminary?.let {
        FileOutputStream(File(context.filesDir, "preliminary.png")).use { out -> it.compress(Bitmap.CompressFormat.PNG, 100, out) }
      }

      // The images are already replaced before this insert, so a failing insert leaves the new
      // files next to the old stored warning.
      WeatherDatabase.getInstance(context).warningDao()
          .insert(warning)

      // A null takeEffectTime passes check, because null never equals emptyCalendar, and then
      // fails here with a NullPointerException.
      notify(context, warning.content, warning.takeEffectTime!!)

      log.m { "WarningUpdate succeed. Takes ${System.currentTimeMillis() - begin} ms." }
    } catch (e: Exception) {
      log.m("WarningUpdate error.", e)
      // Returning failure rather than retry means no backoff retry is scheduled for this run.
      return Result.failure()
    }

    return Result.success()
  }
}
