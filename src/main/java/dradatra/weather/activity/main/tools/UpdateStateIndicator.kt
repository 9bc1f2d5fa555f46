/*
 * Shows a shared progress bar while any work in a fixed set of background update works is running,
 * and fades it out once none is. The constructor observes each unique work name's WorkInfo
 * LiveData with the activity as lifecycle owner. Every change goes to onChangedWorkInfos, which
 * records running names in tags and uses onUpdate so the bar is shown once and hidden once. A
 * main-looper handler hides a bar still visible 15 seconds after showing. A failed work may raise
 * a toast naming the data that failed.
 */
package dradatra.weather.activity.main.tools

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import androidx.work.WorkManager
import dradatra.library.tools.Log
import dradatra.weather.R
import dradatra.weather.update.DustFigureUpdateWorker
import dradatra.weather.update.DustImageUpdateWorker
import dradatra.weather.update.RadarUpdateWorker
import dradatra.weather.update.SatelliteUpdateWorker
import dradatra.weather.update.DustForecastUpdateWorker
import dradatra.weather.update.DustForecastWeeklyUpdateWorker
import dradatra.weather.update.LivingIndexUpdateWorker
import dradatra.weather.update.TyphoonUpdateWorker
import dradatra.weather.update.WarningUpdateWorker
import dradatra.weather.update.WeatherUpdateWorker
import dradatra.weather.util.SettingUtils

/**
 * 데이터 업데이트 표시자 생성
 */
class UpdateStateIndicator(activity: FragmentActivity) {

    private val log = Log(UpdateStateIndicator::class.java.simpleName)
    private val context = activity

    private val progressBar = activity.findViewById<View>(R.id.progress_bar)
    /**
     * Names seen RUNNING and not yet seen finished or enqueued; each name is stored at most once.
     */
    private val tags = ArrayList<String>()
    /**
     * True from the moment the bar is shown until tags empties again. The hide animation's end
     * action reads it, so a work that starts during the fade keeps the bar visible.
     */
    private var onUpdate = false

    private val hideProgressHandler: Handler

    init {
        try {
            val workManager = WorkManager.getInstance(activity)

            arrayOf(
                    WeatherUpdateWorker.PERIODIC_WORK_NAME,
                    WeatherUpdateWorker.ONE_TIME_WORK_NAME,
                    LivingIndexUpdateWorker.TAG,
                    SatelliteUpdateWorker.TAG,
                    RadarUpdateWorker.TAG,
                    WarningUpdateWorker.TAG,
                    TyphoonUpdateWorker.TAG,
                    DustFigureUpdateWorker.TAG,
                    DustForecastUpdateWorker.TAG,
                    DustForecastWeeklyUpdateWorker.TAG,
                    DustImageUpdateWorker.TAG
            )
                    .forEach { tag ->
                        workManager.getWorkInfosForUniqueWorkLiveData(tag).observe(activity, Observer { list -> onChangedWorkInfos(tag, list) })
                    }
        } catch (e: IllegalStateException) {
            // getInstance throws IllegalStateException when WorkManager is not initialized; the
            // activity is then closed rather than left without an indicator.
            log.e { "UpdateStateIndicator() - $e" }
            activity.finish()
        }

        // Any message hides a still-visible bar, but unlike the normal path it leaves tags and
        // onUpdate as they are.
        hideProgressHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                val stillVisible =
                    progressBar.isVisible
                log.d { "HideProgressHandler # handleMessage() - stillVisible: $stillVisible" }
                if (stillVisible) {
                    progressBar
                            .animate()
                            .alpha(0F)
                            .scaleX(0F)
                            .scaleY(0F)
                            .setDuration(150L)
                            .withEndAction { progressBar.visibility = View.GONE }
                }
            }
        }
    }

    private fun onChangedWorkInfos(tag: String, list: List<WorkInfo>) {
        // Example: weather RUNNING adds its name and shows the bar; radar RUNNING only adds;
        // weather SUCCEEDED removes its name and the bar stays; radar SUCCEEDED empties tags and
        // the bar fades.
        for (info in list) {
            val state = info.state

            if (state == WorkInfo.State.RUNNING) {
                log.d { "onChangedWorkInfos() start - tag: $tag, tags: ${tags.size}, onUpdate: $onUpdate, state: $state" }
                // Only the first running work shows the bar and arms the timeout; later ones only
                // join tags.
                if (tags.isEmpty() && !onUpdate) {
                    onUpdate = true
                    progressBar.visibility = View.VISIBLE
                    progressBar
                            .animate()
                            .alpha(1F)
                            .scaleX(1F)
                            .scaleY(1F)
                            .setDuration(150L)

                    // Dropping a pending message first makes the 15 seconds count from this
                    // showing, not an earlier one.
                    hideProgressHandler.removeMessages(0)
                    // 15 초 이상 실행된다면 그냥 사라진다.
                    hideProgressHandler.sendEmptyMessageDelayed(0, 15000)
                }
                if (!tags.contains(tag)) {
                    tags.add(tag)
                }
            }
            else if (state.isFinished || state == WorkInfo.State.ENQUEUED) {
                // A report is acted on only while some name is recorded, so a FAILED state seen
                // with tags empty shows no toast.
                if (tags.isNotEmpty()) {
                    tags.remove(tag)
                    log.d { "onChangedWorkInfos() finish - tag: $tag, tags: ${tags.size}, onUpdate: $onUpdate, state: $state" }
                    if (tags.isEmpty() && onUpdate) {
                        onUpdate = false
                        progressBar
                                .animate()
                                .alpha(0F)
                                .scaleX(0F)
                                .scaleY(0F)
                                .setDuration(150L)
                                .withEndAction {
                                    log.d { "hideEndAction() - tag: $tag, onUpdate: $onUpdate" }
                                    if (!onUpdate) {
                                        progressBar.visibility = View.GONE
                                    }
                                }
                    }

                    if (state == WorkInfo.State.FAILED) {
                        // The toast also depends on the user setting read through SettingUtils.
                        if (SettingUtils.shouldShowUpdateFailureMessage(context)) {
                            showFailureToast(context, tag)
                        }
                    }
                }
            }
        }
    }

    /**
     * 갱신 실패시 토스트를 표시한다.
     */
    private fun showFailureToast(context: Context, tag: String) {
        // Both weather work names map to the same forecast label. An unknown name maps to null,
        // and then no toast is shown.
        val resource = when (tag) {
            WeatherUpdateWorker.PERIODIC_WORK_NAME ->
                R.string.forecast
            WeatherUpdateWorker.ONE_TIME_WORK_NAME ->
                R.string.forecast
            LivingIndexUpdateWorker.TAG ->
                R.string.living_weather_index
            SatelliteUpdateWorker.TAG ->
                R.string.satellite_image
            RadarUpdateWorker.TAG ->
                R.string.radar_image
            WarningUpdateWorker.TAG ->
                R.string.special_weather_report
            TyphoonUpdateWorker.TAG ->
                R.string.typhoon
            DustFigureUpdateWorker.TAG ->
                R.string.fine_dust
            DustForecastUpdateWorker.TAG ->
                R.string.fine_dust_forecast
            DustForecastWeeklyUpdateWorker.TAG ->
                R.string.fine_dust_weekly_forecast
            DustImageUpdateWorker.TAG ->
                R.string.fine_dust_forecast_model_image
            else ->
                null
        }

        resource?.let {
            // s_update_failed is a format string that takes the label text as its argument.
            val message = String.format(context.getString(R.string.s_update_failed), context.getString(it))
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    companion object
}
