/*
 * Shows the current weather and keeps it updated from an activity-scoped WeatherViewModel, with
 * buttons that start an update and open a details fragment. Each new Now value is either written
 * to the views at once or applied midway through a staggered slide animation, depending on what
 * AnimationArbiter allows. A lab preference adds or removes a MainAlertFragment, and that change
 * is held in lazyMainAlertAction until the fragment resumes. The views must be bound before the
 * observer is registered, because updateUi writes to them.
 */
package dradatra.weather.activity.main

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import dradatra.library.tools.Log
import dradatra.library.tools.registerPreferenceListener
import dradatra.library.tools.setCustomAnimations
import dradatra.weather.R
import dradatra.weather.activity.main.tools.AnimationArbiter
import dradatra.weather.database.weather.Now
import dradatra.weather.update.WeatherUpdateWorker
import dradatra.weather.util.SelectorUtils
import dradatra.weather.util.doOnResumed
import dradatra.weather.viewmodel.WeatherViewModel
import dradatra.weather.lab.MainAlertFragment

class NowFragment : Fragment(R.layout.fragment_now) {

    private val log = Log("NowFragment")

    /**
     * Pending add or remove action for the main alert. The preference listener sets it and the
     * resume callback runs it once and clears it. A later preference change overwrites an earlier
     * one, so only the latest choice is applied.
     */
    private var lazyMainAlertAction: (() -> Unit)? = null

    /**
     * Bound in onViewCreated before the observer is registered. updateUi would throw if it ran
     * before then.
     */
    private lateinit var temperature: TextView
    private lateinit var icon: ImageView
    private lateinit var state: TextView
    private lateinit var rainfall: TextView
    private lateinit var windChill: TextView
    private lateinit var wind: TextView
    private lateinit var humidity: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = requireActivity()

        // icon buttons
        view.findViewById<ImageView>(R.id.now_update_button).apply {
            setImageDrawable(SelectorUtils.clickableWhiteImage(activity, R.drawable.ic_panel_update))
            setOnClickListener {
                WeatherUpdateWorker.enqueuePeriodic(it.context)
            }
        }
        view.findViewById<ImageView>(R.id.now_more_info_button).apply {
            setImageDrawable(SelectorUtils.clickableWhiteImage(activity, R.drawable.ic_panel_more_info))
            setOnClickListener {
                doShowMoreInfoFragment()
            }
        }

        // initialize views
        temperature = view.findViewById(R.id.now_temperature)
        icon = view.findViewById(R.id.now_icon)
        state = view.findViewById(R.id.now_state)
        rainfall = view.findViewById(R.id.now_rainfall)
        windChill = view.findViewById(R.id.now_wind_chill)
        wind = view.findViewById(R.id.now_wind)
        humidity = view.findViewById(R.id.now_humidity)


        // update ui
        val arbiter = AnimationArbiter(
            activity, viewLifecycleOwner,
            "WeatherUpdateWorker", WeatherUpdateWorker.ONE_TIME_WORK_NAME
        )
        // The ViewModel comes from the activity, so it is shared with other fragments of that
        // activity. Null emissions are ignored, so the previous values stay on screen.
        ViewModelProvider(activity)[WeatherViewModel::class.java].now.observe(viewLifecycleOwner) { now ->
            now ?: return@observe
            // While an update runs, the new values wait for it to end and then slide in.
            if (arbiter.allowChangeImmediately {
                val rootView = requireView()
                // The negative full width moves each paragraph completely off the left edge. For a
                // width of 1080 px, the paragraphs slide to -1080f.
                updateUiAnimate(rootView, -rootView.width.toFloat()) {
                    updateUi(now)
                }
            }) {
                // Runs only when allowChangeImmediately returns true. Otherwise only the lambda
                // passed to it applies the values.
                updateUi(now)
            }
        }


        // main alert
        val context = requireContext()
        // The fragment manager is read only when one of the alert actions first uses it, not while
        // onViewCreated runs.
        val mainAlertFragmentManager: FragmentManager by lazy(LazyThreadSafetyMode.NONE) { parentFragmentManager }
        val mainAlertTag: String by lazy(LazyThreadSafetyMode.NONE) { "MainAlertFragment" }
        // Does nothing when no fragment with the tag is attached.
        val mainAlertRemoveAction: (() -> Unit) = {
            val fragmentManager = mainAlertFragmentManager
            fragmentManager.findFragmentByTag(mainAlertTag)?.let {
                fragmentManager.commit {
                    remove(it)
                }
            }
        }
        // Once a ViewStub is inflated, it is gone from the hierarchy, so findViewById returns null
        // and the safe call skips inflating again. The inflated view gets the container id used
        // below. The tag check stops a second MainAlertFragment from being added on repeated
        // calls.
        val mainAlertAction: (() -> Unit) = {
            val mainAlertStub = requireView().findViewById<ViewStub>(R.id.now_main_alert_stub)
            mainAlertStub?.inflate()?.apply {
                id = R.id.stub_main_alert_fragment
            }
            val fragmentManager = mainAlertFragmentManager
            val tag = mainAlertTag
            if (fragmentManager.findFragmentByTag(tag) == null) {
                fragmentManager.commit {
                    replace(R.id.stub_main_alert_fragment, MainAlertFragment(), tag)
                }
            }
        }

        // Defaults to off when the preference has never been set.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_lab_main_alert", false)) {
            mainAlertAction()
        }

        // applied on the next resume, so the change shows up after returning from the settings
        registerPreferenceListener("setting_lab_main_alert") {
            lazyMainAlertAction =
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_lab_main_alert", false)) {
                    mainAlertAction
                } else {
                    mainAlertRemoveAction
                }
        }

        doOnResumed {
            // Runs at most once for each preference change, then clears the pending action.
            lazyMainAlertAction?.invoke()
            lazyMainAlertAction = null
        }
    }

    private fun updateUi(now: Now) {
        temperature.text = now.uiTemperature
        icon.setImageBitmap(now.uiIcon)
        state.text = now.state
        rainfall.setOptionalText(now.uiRainfall)
        windChill.setOptionalText(now.uiWindChill)
        wind.setOptionalText(now.uiWind)
        humidity.setOptionalText(now.uiHumidity)
    }

    /**
     * Hides the view for both null and "". For example, "" becomes hidden while "3 mm" stays
     * visible. The text is set even when the view is hidden.
     */
    private fun TextView.setOptionalText(text: String?) {
        setText(text)
        isVisible = text?.isNotEmpty() == true
    }

    /**
     * Moves five paragraphs with start delays of 0, 50, 100, 150 and 200 ms. Each one takes 700 ms
     * to leave and 700 ms to return, so the last one is back after 1600 ms. Only paragraph 1
     * carries endAction, so the new values appear at 700 ms while the other paragraphs are still
     * moving.
     */
    private fun updateUiAnimate(view: View, translationX: Float, endAction: () -> Unit) {
        // slides the view away, runs the end action, then slides it back
        fun View.animate(translationX: Float, startDelay: Long = 0L, endAction: (() -> Unit)? = null) {
            animate()
                .translationX(translationX)
                .setDuration(700L)
                .setStartDelay(startDelay)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction {
                    // Runs before the return animation starts, so paragraph 1 comes back already
                    // showing the new values.
                    endAction?.invoke()
                    animate()
                        .translationX(0f)
                        .setDuration(700L)
                        .setInterpolator(DecelerateInterpolator())
                }
        }

        val delayBetweenParagraph = 50L
        view.findViewById<View>(R.id.now_paragraph_1).animate(translationX, endAction = endAction)
        view.findViewById<View>(R.id.now_paragraph_2).animate(translationX, delayBetweenParagraph)
        view.findViewById<View>(R.id.now_paragraph_3).animate(translationX, delayBetweenParagraph * 2)
        view.findViewById<View>(R.id.now_paragraph_4).animate(translationX, delayBetweenParagraph * 3)
        view.findViewById<View>(R.id.now_paragraph_5).animate(translationX, delayBetweenParagraph * 4)
    }

    /**
     * The tag check stops repeated taps from stacking copies of the details fragment. Adding to
     * the back stack lets Back pop it.
     */
    private fun doShowMoreInfoFragment() {
        val fragmentManager = parentFragmentManager
        if (fragmentManager.findFragmentByTag("MoreInfoFragment") == null) {
            fragmentManager.commit {
                // The safe-call chain skips inflating when the parent fragment has no view or the
                // stub was already inflated. replace then targets R.id.stub_fragment.
                parentFragment?.view?.findViewById<ViewStub>(R.id.more_info_fragment_stub)?.inflate()
                setCustomAnimations()
                replace(R.id.stub_fragment, MoreInfoFragment(), "MoreInfoFragment")
                addToBackStack("MoreInfoFragment")
            }
        }
    }
}
