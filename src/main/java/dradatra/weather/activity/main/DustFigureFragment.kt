/*
 * Shows air-pollution readings from the activity-scoped DustViewModel. The screen has an overall
 * state, a guide and an announced time, plus six pollutant rows kept in figureViews under keys 0
 * to 5. onViewCreated finds the views and wires the manual update button and the standard toggle.
 * It gives O3, NO2, CO and SO2 fixed thresholds and PM10 and PM2.5 thresholds that follow the dust
 * standard setting, then observes the dust data. Each new Dust goes either straight to updateUi or
 * through updateUiAnimate, which slides and fades the views and calls updateUi partway through.
 * Every seek bar value is scaled by 10000, so progress, ticks and max line up.
 */
package dradatra.weather.activity.main

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Guideline
import androidx.core.animation.doOnEnd
import androidx.core.util.forEach
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import kotlinx.coroutines.launch
import dradatra.library.tools.Log
import dradatra.library.tools.registerPreferenceListener
import dradatra.weather.R
import dradatra.weather.activity.MainActivity
import dradatra.weather.activity.main.tools.AnimationArbiter
import dradatra.weather.constant.DUST_DECIMAL_FORMAT
import dradatra.weather.constant.SETTING_FORECAST_INTERVAL_HOUR
import dradatra.weather.database.weather.Dust
import dradatra.weather.tools.analytics.FirebaseScreenTracker
import dradatra.weather.update.DustFigureUpdateWorker
import dradatra.weather.util.SettingUtils
import dradatra.weather.util.TimeChecker
import dradatra.weather.util.doOnResumed
import dradatra.weather.util.restrictTextSize
import dradatra.weather.util.toAirPollutionIcon
import dradatra.weather.util.toAirPollutionState
import dradatra.weather.view.TickSeekBar
import dradatra.weather.viewmodel.DustViewModel

class DustFigureFragment : Fragment(R.layout.fragment_dust_figure) {

    private val log = Log("DustFigureFragment")

    private val viewModel by activityViewModels<DustViewModel>()

    /**
     * Holds one FigureView per pollutant under keys 0 to 5. SparseArray keeps its keys sorted, so
     * forEach visits PM10, PM2.5, O3, NO2, CO, SO2 in that order.
     */
    private val figureViews = SparseArray<FigureView>()

    /**
     * These lateinit views are assigned in onViewCreated before the observer or any click can call
     * updateUi.
     */
    private lateinit var stateGuide: TextView
    private lateinit var state: TextView
    private lateinit var announcedTime: TextView
    private lateinit var standard: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireActivity()
        val dustFigureUpdateButton: ImageView = view.findViewById(R.id.dust_figure_update_button)
        dustFigureUpdateButton.apply {
            val states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf())
            val colors = intArrayOf(Color.WHITE, Color.BLACK)
            // mutate() gives this view its own drawable state, so the tint does not reach other
            // users of the same drawable. The tint is white while pressed and black otherwise. A
            // missing drawable throws.
            context.getDrawable(R.drawable.ic_panel_update)?.let {
                setImageDrawable(
                    it.mutate()
                        .apply {
                            setTintList(ColorStateList(states, colors))
                        })
            } ?: error("Does not exist given drawable id.")
            setOnClickListener {
                // The check runs in the view lifecycle scope, so it is tied to the fragment's
                // view.
                viewLifecycleOwner.lifecycleScope.launch {
                    if (TimeChecker.shouldUpdateDustFigure(context)) {
                        // When an update is due, the worker is started. Otherwise the current data
                        // is replayed with the animation, and the toast says it is already the
                        // latest.
                        DustFigureUpdateWorker.beginUnique(-1, context)
                    } else {
                        viewModel.dust.value?.let { updateUiAnimate(it) }
                        Toast.makeText(context, R.string.this_is_the_latest_data, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        view.findViewById<View>(R.id.dust_figure_standard_layout).apply {
            // Toggles the dust standard between 0 and 1; a stored value other than 0 or 1 throws.
            setOnClickListener {
                val standard = when (SettingUtils.fineDustStandard(context)) { 0 -> 1; 1 -> 0; else -> error("Wrong standard.") }
                // Only the preference is written here. The listener registered below for the same
                // key then calls updateStandard, which redraws the PM bars.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("setting_dust_standard", standard).apply()
            }
        }

        state = view.findViewById(R.id.dust_figure_state)
        stateGuide = view.findViewById(R.id.dust_figure_state_guide)
        announcedTime = view.findViewById(R.id.dust_figure_announced_time)
        standard = view.findViewById(R.id.dust_figure_standard)
        view.context.apply {
            figureViews.put(
                0, FigureView(
                    "${getString(R.string.fine_dust)} ${getString(R.string.pm10)}",
                    view.findViewById(R.id.dust_figure_pm10)
                )
            )
            figureViews.put(
                1, FigureView(
                    "${getString(R.string.ultra_fine_particles)} ${getString(R.string.pm25)}",
                    view.findViewById(R.id.dust_figure_pm25)
                )
            )
            figureViews.put(
                2, FigureView(
                    "${getString(R.string.ozone)} ${getString(R.string.o3)}",
                    view.findViewById(R.id.dust_figure_o3)
                )
            )
            // The thresholds for keys 2 to 5 do not depend on the standard setting, so they are
            // set once here and shown with decimals (isInteger false).
            figureViews[2].setStandard(Dust.standard(2, 0), Dust.standard(2, 1), Dust.standard(2, 2), false)
            figureViews.put(
                3, FigureView(
                    "${getString(R.string.nitrogen_dioxide)} ${getString(R.string.no2)}",
                    view.findViewById(R.id.dust_figure_no2)
                )
            )
            figureViews[3].setStandard(
                Dust.standard(3, 0),
                Dust.standard(3, 1),
                Dust.standard(3, 2),
                false
            )
            figureViews.put(
                4,
                FigureView(
                    "${getString(R.string.carbon_monoxide)} ${getString(R.string.co)}",
                    view.findViewById(R.id.dust_figure_co)
                )
            )
            figureViews[4].setStandard(
                Dust.standard(4, 0),
                Dust.standard(4, 1),
                Dust.standard(4, 2),
                false
            )
            figureViews.put(
                5,
                FigureView(
                    "${getString(R.string.sulfurous_acid_gas)} ${getString(R.string.so2)}",
                    view.findViewById(R.id.dust_figure_so2)
                )
            )
            figureViews[5].setStandard(
                Dust.standard(5, 0),
                Dust.standard(5, 1),
                Dust.standard(5, 2),
                false
            )
        }
        // restrictTextSize is applied to the summary and guide labels. FigureView applies it to
        // its own labels in init.
        restrictTextSize(
            stateGuide,
            announcedTime,
            standard,
            view.findViewById<TextView>(R.id.dust_figure_standard_guide_good),
            view.findViewById<TextView>(R.id.dust_figure_standard_guide_normal),
            view.findViewById<TextView>(R.id.dust_figure_standard_guide_bad),
            view.findViewById<TextView>(R.id.dust_figure_standard_guide_very_bad)
        )
        // The arbiter is keyed by the worker's name and is used by the dust observer.
        val arbiter = AnimationArbiter(
            context,
            viewLifecycleOwner,
            "DustFigureUpdateWorker"
        )
        // The animated update is handed to the arbiter as a lambda. The plain updateUi runs only
        // when allowChangeImmediately returns true.
        viewModel.dust.observe(viewLifecycleOwner) { dust ->
            if (arbiter.allowChangeImmediately { updateUiAnimate(dust) }) updateUi(dust)
        }
        // PM10 and PM2.5 standards follow the dust standard setting
        val updateStandard = {
            val site = SettingUtils.fineDustStandard(context)
            viewModel.fineDustStandard.value = site
            figureViews[0].setStandard(Dust.standard(0, 0, site).toFloat(), Dust.standard(0, 1, site).toFloat(), Dust.standard(0, 2, site).toFloat(), true)
            figureViews[1].setStandard(Dust.standard(1, 0, site).toFloat(), Dust.standard(1, 1, site).toFloat(), Dust.standard(1, 2, site).toFloat(), true)
        }
        // The first call sets the PM10 and PM2.5 thresholds right away. Later calls come only from
        // the preference listener when the setting changes.
        updateStandard()
        registerPreferenceListener("setting_dust_standard") { updateStandard() }
        doOnResumed {
            (context as? MainActivity)?.registerOnSharePreferenceChangeUpdating(
                SETTING_FORECAST_INTERVAL_HOUR
            )
        }
        FirebaseScreenTracker.register(this, "DustFigure")
    }

    /**
     * Sets the overall state texts, then gives each row its value and level. PM10 and PM2.5 are
     * shown as whole numbers, and the gases with DUST_DECIMAL_FORMAT.
     */
    private fun updateUi(dust: Dust) {
        state.setText(dust.uiState)
        state.setBackgroundResource(dust.uiStateBackground)
        stateGuide.setText(dust.uiStateGuide)
        announcedTime.text = dust.uiAnnouncedTime
        figureViews[0].setFigure(dust.pm10.toFloat(), dust.pm10Level, true)
        figureViews[1].setFigure(dust.pm25.toFloat(), dust.pm25Level, true)
        figureViews[2].setFigure(dust.o3, dust.o3Level, false)
        figureViews[3].setFigure(dust.no2, dust.no2Level, false)
        figureViews[4].setFigure(dust.co, dust.coLevel, false)
        figureViews[5].setFigure(dust.so2, dust.so2Level, false)
    }

    /**
     * Only the state view's end action calls updateUi, so all new content appears when that slide
     * finishes. That is about 600 ms after start, since its delay is 0.
     */
    private fun updateUiAnimate(dust: Dust) {
        val accele = AccelerateInterpolator()
        val decele = DecelerateInterpolator()
        // Moves the view three widths away over 600 ms, accelerating. It then jumps to the same
        // distance on the other side and decelerates back to 0. For example, with width 200 and
        // reverse false, it goes 0 to 600, jumps to -600, then returns to 0.
        fun animateTranslation(
            view: View,
            reverse: Boolean = false,
            startDelay: Long = 80,
            postAction: (() -> Unit)? = null
        ) {
            view.animate().translationX(view.width.toFloat() * 3 * if (reverse) -1 else 1)
                .setDuration(600)
                .setStartDelay(startDelay)
                .setInterpolator(accele)
                .withEndAction {
                    postAction?.invoke()
                    // The sign here is flipped from the first move, so the view re-enters from the
                    // side opposite to where it left.
                    view.translationX = view.width.toFloat() * 3 * if (reverse) 1 else -1
                    view.animate().translationX(0f)
                        .setDuration(600)
                        .setInterpolator(decele)
                }
        }

        // The state slides out to the left with no delay. The guide slides right with no delay,
        // and the announced time slides right after the default 80 ms.
        animateTranslation(state, true, 0) { updateUi(dust) }
        animateTranslation(stateGuide, startDelay = 0)
        animateTranslation(announcedTime)
        var delay = 0L
        // Each row fades its icon and value out and back in, 600 ms each way. Start delays grow by
        // 35 ms per row: 0, 35, 70, 105, 140 and 175 ms for the six rows.
        figureViews.forEach { _, figureView ->
            figureView.icon
                .animate()
                .alpha(0f)
                .setDuration(600)
                .setStartDelay(delay)
                .setInterpolator(decele)
                .withEndAction {
                    // The fade-in starts after the fade-out, which ends at 600 ms plus the row's
                    // delay. That is at or after the moment updateUi swaps in the new values.
                    figureView.icon
                        .animate()
                        .alpha(1f)
                        .setDuration(600)
                        .setInterpolator(accele)
                }
            figureView.figure
                .animate()
                .alpha(0f)
                .setDuration(600)
                .setStartDelay(delay)
                .setInterpolator(decele)
                .withEndAction {
                    figureView.figure
                        .animate()
                        .alpha(1f)
                        .setDuration(600)
                        .setInterpolator(accele)
                }
            // The delay is a var captured by the loop lambda, so each row reads the value at the
            // time of its own iteration.
            delay += 35
        }
    }

    /**
     * Binds one pollutant row: icon, value text, tick seek bar, three threshold labels and three
     * guidelines that place those labels.
     */
    private class FigureView(name: String, root: View) {
        val icon: View = root.findViewById(R.id.dust_icon)
        val figure: TextView = root.findViewById(R.id.dust_figure)

        val seekBar: TickSeekBar = root.findViewById(R.id.dust_seek_bar)
        val good: TextView = root.findViewById(R.id.dust_good_figure)
        val normal: TextView = root.findViewById(R.id.dust_normal_figure)
        val bad: TextView = root.findViewById(R.id.dust_bad_figure)

        val goodGuideline: Guideline = root.findViewById(R.id.dust_good_guideline)
        val normalGuideline: Guideline = root.findViewById(R.id.dust_normal_guideline)
        val badGuideline: Guideline = root.findViewById(R.id.dust_bad_guideline)

        init {
            // The name view is only used here to set the row's name and limit its text size along
            // with the other labels.
            val restrictTexts = arrayOf<TextView>(root.findViewById(R.id.dust_name), figure, good, normal, bad)
            restrictTexts[0].text = name
            restrictTextSize(*restrictTexts)
        }

        /**
         * level -1 shows only the state string and a full gray bar. Levels 0 to 3 map to blue,
         * green, yellow and red, and any other level throws. For example, figure 45 at level 1
         * with isInteger true shows the state text followed by "45", and the bar progress is
         * 450000.
         */
        fun setFigure(figure: Float, level: Int, isInteger: Boolean) {
            val context = this.figure.context
            icon.setBackgroundResource(level.toAirPollutionIcon())
            this.figure.text = context.getString(level.toAirPollutionState()).let {
                if (level == -1) it
                else "$it ${if (isInteger) figure.toInt() else DUST_DECIMAL_FORMAT.format(figure)}"
            }
            // The ×10000 scale matches setStandard's ticks and max, and keeps four decimal places
            // for small gas values. For example, 0.035 becomes 350.
            val progress =
                if (level == -1) seekBar.max
                else (figure * 10000).toInt()
            val tintRes = when (level) {
                -1 -> R.color.level_gray
                0 -> R.color.level_blue
                1 -> R.color.level_green
                2 -> R.color.level_yellow
                3 -> R.color.level_red
                else -> error("Wrong level.")
            }.let { context.getColor(it) }

            // The bar animates from its current progress to the target over 250 ms.
            ObjectAnimator.ofInt(seekBar, "progress", seekBar.progress, progress)
                .apply {
                    duration = 250
                    interpolator = AccelerateInterpolator()
                    start()
                }

            // getColorForState with a null state returns the list's default color. With no tint
            // yet, the start color is 0, which is transparent.
            val lastColor = seekBar.progressTintList?.getColorForState(null, 0) ?: 0

            val applyTint = { color: Int ->
                seekBar.progressTintList = ColorStateList.valueOf(color)
            }
            // tintRes is already a resolved color int, despite its name. The ArgbEvaluator fades
            // the tint over 200 ms, and doOnEnd sets the exact final color.
            ValueAnimator.ofObject(ArgbEvaluator(), lastColor, tintRes).apply {
                duration = 200
                addUpdateListener { valueAnimator ->
                    applyTint(valueAnimator.animatedValue as Int)
                }
                doOnEnd {
                    applyTint(tintRes)
                }
                start()
            }
        }

        /**
         * The bar runs to 1.2 times the bad threshold, and each guideline sits at its threshold's
         * share of that range. For example, good 30, normal 80 and bad 150 give a range of 180.
         * The ticks are 300000, 800000 and 1500000, max is 1800000, and the guidelines sit at
         * about 0.167, 0.444 and 0.833.
         */
        fun setStandard(good: Float, normal: Float, bad: Float, isInteger: Boolean) {
            this.good.text = if (isInteger) "${good.toInt()}" else good.toString()
            this.normal.text = if (isInteger) "${normal.toInt()}" else normal.toString()
            this.bad.text = if (isInteger) "${bad.toInt()}" else bad.toString()
            val altMaxFigure = bad * 1.2F
            seekBar.ticks = intArrayOf(
                (good * 10000).toInt(),
                (normal * 10000).toInt(),
                (bad * 10000).toInt()
            )
            seekBar.max = (altMaxFigure * 10000).toInt()
            // Guideline percents are fractions of the bar's full range, so the labels line up with
            // the ticks set above.
            goodGuideline.setGuidelinePercent(good / altMaxFigure)
            normalGuideline.setGuidelinePercent(normal / altMaxFigure)
            badGuideline.setGuidelinePercent(bad / altMaxFigure)
        }
    }
}
