/*
 * Shows sunrise and sunset for a chosen date and animates a circular gauge from the value that a
 * fragment-scoped SunTimeViewModel publishes. Date changes from the picker, the previous and next
 * buttons and the initial KST date all go through setDate, and the sunTime observer redraws texts
 * and gauge. An activity-scoped FavoriteButtonViewModel forwards the current id into the model and
 * triggers a recompute when favorite buttons change after their first delivery.
 */
package dradatra.weather.activity.main

import android.animation.ObjectAnimator
import android.app.DatePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.core.animation.doOnEnd
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import java.util.Calendar
import pl.pawelkleczkowski.customgauge.CustomGauge
import dradatra.library.tools.Log
import dradatra.library.tools.getEmptyCalendar
import dradatra.library.tools.getKstCalendar
import dradatra.weather.R
import dradatra.weather.util.restrictTextSize
import dradatra.weather.viewmodel.FavoriteButtonViewModel
import dradatra.weather.viewmodel.SunTimeViewModel

class SunTimeFragment : Fragment(R.layout.fragment_sun_time) {
    private val log = Log("SunTimeFragment")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = requireActivity()

        val group = view.findViewById<View>(R.id.sun_time_group)
        val date = view.findViewById<TextView>(R.id.sun_time_date)
        val rise = view.findViewById<TextView>(R.id.sun_time_rise)
        val set = view.findViewById<TextView>(R.id.sun_time_set)
        val progress = view.findViewById<CustomGauge>(R.id.sun_time_progress)
        val color = activity.getColor(R.color.sun_time_progress)

        // The date is reset to the current KST calendar every time the view is created.
        val model = ViewModelProvider(this)[SunTimeViewModel::class]
        model.setDate(getKstCalendar())
        model.sunTime.observe(viewLifecycleOwner) {
            // Null values are ignored, so the group stays hidden until a real result arrives.
            it ?: return@observe
            date.text = it.date
            rise.text = it.sunrise
            set.text = it.sunset

            val currentValue = progress.value
            val currentMax = progress.endValue
            val newValue = it.progress
            // A null progressMax keeps the gauge's current maximum.
            val newMax = it.progressMax ?: currentMax

            // Example: a gauge at 250 of 1000 moving to a maximum of 500 starts animating from
            // 125, since the ratio is truncated by toInt.
            if (currentValue != newValue || currentMax != newMax) {
                // scale the current value to the new range so the animation starts from the same relative position
                var fromValue = if (currentMax != newMax) {
                    (newMax * (currentValue.toDouble() / currentMax)).toInt()
                } else {
                    currentValue
                }
                // A starting value of 0 is raised to 1 before animating.
                if (fromValue == 0) fromValue = 1
                log.v("sunTime update", "current=$currentValue/$currentMax, new=$newValue/$newMax, from=$fromValue")

                if (currentMax != newMax) {
                    // The range is changed before the animator starts, so every animated value
                    // falls inside the new maximum.
                    progress.endValue = newMax
                }
                val animator = ObjectAnimator.ofInt(progress, "value", fromValue, newValue).apply {
                    // The duration is 500 ms when the previous maximum was 1000, and 300 ms
                    // otherwise.
                    duration = if (currentMax == 1000) 500 else 300
                    interpolator = AccelerateDecelerateInterpolator()
                }
                // At 0 the point colors become transparent only after the animation ends, so the
                // point stays visible while sliding down; any other value restores the color at
                // once.
                if (newValue == 0) { // 0%
                    animator.doOnEnd {
                        progress.pointStartColor = Color.TRANSPARENT
                        progress.pointEndColor = Color.TRANSPARENT
                    }
                } else {
                    progress.pointStartColor = color
                    progress.pointEndColor = color
                }
                animator.start()
            }

            if (group.visibility != View.VISIBLE) {
                group.visibility = View.VISIBLE
            }
        }

        // The flag belongs to this onViewCreated call, so each newly created view skips its own
        // first delivery.
        var isFirstTimeObserver = true
        val favoriteButtonModel = ViewModelProvider(activity)[FavoriteButtonViewModel::class]
        favoriteButtonModel._currentId.observe(viewLifecycleOwner) {
            model.favoriteId.value = it
        }
        favoriteButtonModel.favoriteButtons.observe(viewLifecycleOwner) {
            // the first delivery only repeats the current state
            if (isFirstTimeObserver) {
                isFirstTimeObserver = false
                return@observe
            }
            model.updateSunTimeAsync()
        }

        // The listener is built on the first click of the date text, which happens on the main
        // thread, so no locking is used.
        val dateSetListener by lazy(LazyThreadSafetyMode.NONE) {
            DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                val calendar = getEmptyCalendar()
                calendar[Calendar.YEAR] = year
                calendar[Calendar.MONTH] = month
                calendar[Calendar.DATE] = dayOfMonth
                model.setDate(calendar)
            }
        }
        date.setOnClickListener {
            // The dialog opens at the model's current date.
            val calendar = model.date
            DatePickerDialog(
                activity,
                dateSetListener,
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DATE]
            ).show()
        }
        view.findViewById<View>(R.id.sun_time_date_prev).setOnClickListener {
            // The Calendar is changed in place, then set again so observers are notified.
            model.setDate(model.date.apply { add(Calendar.DATE, -1) })
        }
        // Same in-place change as the previous button, one day forward.
        view.findViewById<View>(R.id.sun_time_date_next).setOnClickListener {
            model.setDate(model.date.apply { add(Calendar.DATE, +1) })
        }

        val textView = arrayOf<TextView>(
            date,
            rise,
            set,
            view.findViewById(R.id.sun_time_rise_title),
            view.findViewById(R.id.sun_time_set_title)
        )
        // All five labels are passed together, and a layout pass is requested just before the
        // first draw.
        restrictTextSize(*textView)
        view.doOnPreDraw { it.requestLayout() }
    }
}
