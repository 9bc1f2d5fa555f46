/*
 * Downloads radar frames as bitmaps with timestamps and saves them as PNG files under a prefix
 * chosen by the radar scope setting. beginUnique enqueues a network-bound job with no input data,
 * so the worker reads source 0. The worker reads the scope from default shared preferences and the
 * source from input data, calls the companion doWork, and writes the returned images. Two lazy
 * sources exist, the weather.go.kr endpoints and RadarParser.hub, and source 0 tries them in that
 * order.
 */
package dradatra.weather.update

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.preference.PreferenceManager
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import org.json.JSONArray
import java.net.URL
import java.util.Calendar
import dradatra.library.tools.HtmlParser
import dradatra.library.tools.Log
import dradatra.library.tools.copy
import dradatra.library.tools.numberOnly
import dradatra.library.tools.toCalendar
import dradatra.weather.constant.RADAR_IMAGE_FILE_NAME_PREFIXES
import dradatra.weather.database.weather.pojo.Image
import dradatra.weather.update.parser.kma.RadarParser
import dradatra.weather.util.parseGif
import dradatra.weather.util.putImageFiles

class RadarUpdateWorker
constructor(context: Context, parameters: WorkerParameters) : Worker(context, parameters)
{

    companion object
    {

        const val TAG = "RadarUpdateWorker"

        val log: Log = Log(TAG)

        // The unique name is TAG; replace cancels a queued or running job under that name and
        // enqueues this one, otherwise the existing job is kept.
        fun beginUnique(context: Context, replace: Boolean) {
            val request = OneTimeWorkRequest.Builder(RadarUpdateWorker::class.java)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            val policy = if (replace) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP
            WorkManager.getInstance(context).beginUniqueWork(TAG, policy, request).enqueue()
        }

        fun doWork(context: Context, scopeIndex: Int, source: Int): List<Image>
        {
            // Scope 2 is the short-term prediction GIF; the other scopes are single radar frames.
            val v3ImagesFuture: List<Image> by lazy {
                if (scopeIndex == 2)
                {
                    val lines = HtmlParser.parse("https://www.weather.go.kr/w/wnuri-img/rest/radar/qpf/ani-images.do")
                    val json = JSONArray(lines.joinToString("\n")).getJSONObject(0)
                    // The first frame is stamped one hour before tm and each next frame 10 minutes
                    // later, so frame 3 gets tm minus 30 minutes.
                    val calendar = json.getString("tm").numberOnly().toCalendar()
                    calendar.add(Calendar.HOUR_OF_DAY, -1)

                    // Each frame gets its own copy, so the frames never share one mutable
                    // Calendar.
                    val images = parseGif(context,
                                          "https://www.weather.go.kr" + json.getString("url"),
                                          "radar_short_term_prediction")
                        .mapIndexed { index, bitmap ->
                            Image(bitmap, calendar.copy().apply { add(Calendar.MINUTE, index * 10) })
                        }

                    if (images.isEmpty()) error("Empty images.")
                    images
                } else
                {
                    // The endpoint returns a JSON array whose entries each carry an image url and
                    // a tm; the images are downloaded one by one in array order.
                    val url = RadarParser.Url.v3(scopeIndex)
                    val images = ArrayList<Image>()
                    val array = JSONArray(HtmlParser.parse(url).joinToString("\n"))

                    for (index in 0 until array.length())
                    {
                        val json = array.getJSONObject(index)
                        var imageUrl = "https://www.weather.go.kr" + json.getString("url")
                        if (scopeIndex == 0) imageUrl = RadarParser.Url.toV1ImageUrl(imageUrl)

                        val bitmap = URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
                        // decodeStream returns null for data it cannot decode; the !! then throws,
                        // which discards every frame of this source and, under source 0, moves on
                        // to hub.
                        images.add(Image(bitmap!!, json.getString("tm").toCalendar()))
                    }

                    // An empty array fails here too, so source 0 still falls back to hub.
                    if (images.isEmpty()) error("Empty images.")
                    images
                }
            }
            val hubImagesFuture by lazy { RadarParser.hub() }

            val order = listOf( "v3", "hub" )

            // Only source 0 has a fallback; a hub failure there, or any failure under sources 1
            // and 2, reaches the worker as failure.
            return when (source)
            {
                0 -> try                     { v3ImagesFuture }
                     catch (exception: Exception)    { hubImagesFuture }
                1 -> v3ImagesFuture
                2 -> hubImagesFuture
                else                    -> error("Wrong source.")
            }
        }
    }


    override fun doWork(): Result
    {
        val startTime = System.currentTimeMillis()

        try
        {
            // The scope defaults to 0; getValue throws if the prefix map has no entry for it,
            // which ends the job as failure.
            val scopeClass = applicationContext.getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferencesName(applicationContext),
                Context.MODE_PRIVATE)
                  .getInt    ("setting_radar_scope", 0)
            val source     = inputData.getInt("KEY_UPDATE_SOURCE", 0)

            val images = doWork(applicationContext, scopeClass, source)
            putImageFiles(applicationContext,
                          images,
                          RADAR_IMAGE_FILE_NAME_PREFIXES.getValue(scopeClass),
                          Bitmap.CompressFormat.PNG)
        } catch (exception: Exception)
        {
            return Result.failure()
        }

        return Result.success()
    }
}
