/*
 * Lists a favorite's alarms in a RecyclerView. An AlarmViewModel built for the argument's favorite
 * id publishes item lists, which are pushed into AlarmAdapter. A receiver for ACTION_TIME_CHANGED
 * redraws every row when the system clock changes. onAddTimeClick and showTimePicker open a single
 * TimePickerDialogFragment, with arguments that choose between adding and editing an alarm.
 */
package dradatra.weather.activity.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dradatra.weather.R
import dradatra.weather.activity.alarm.dialog.TimePickerDialogFragment
import dradatra.weather.database.favorite.pojo.AddTime
import dradatra.weather.viewmodel.AlarmViewModel

class AlarmFragment : Fragment(R.layout.fragment_recycler_view) {

    /**
     * Assigned in onViewCreated before the receiver is registered, so onReceive always finds it
     * set.
     */
    private lateinit var adapter: AlarmAdapter

    // Refreshes the remaining times when the system clock is changed
    private val timeChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A clock change shifts every remaining time, so all rows are rebound rather than
            // selected ones.
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        requireContext().unregisterReceiver(timeChangedReceiver)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = AlarmAdapter(
            this@AlarmFragment,
        ).apply {
            // Stable ids require the adapter's getItemId to return a distinct, unchanging id for
            // each item.
            setHasStableIds(true)
        }

        (view as RecyclerView).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = this@AlarmFragment.adapter
        }

        // A custom factory is needed because AlarmViewModel takes constructor arguments. The
        // provider keeps one model per fragment, so create runs only on the first request, and
        // after rotation the existing model is reused.
        val factory = object : ViewModelProvider.NewInstanceFactory() {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return AlarmViewModel(
                    favoriteId = requireArguments().getInt("KEY_FAVORITE_ID", 1),
                    application = requireActivity().application,
                ) as T
            }
        }

        // Observing with viewLifecycleOwner stops list updates once the fragment's view is
        // destroyed.
        ViewModelProvider(this, factory)[AlarmViewModel::class.java].items.observe(viewLifecycleOwner) {
            adapter.setItems(it)
        }

        requireContext().registerReceiver(timeChangedReceiver, IntentFilter(Intent.ACTION_TIME_CHANGED))
    }

    // A new alarm of the add row's type and option.
    fun onAddTimeClick(item: AddTime) = showTimePicker(bundleOf(
        "KEY_FAVORITE_ID" to item.favoriteId, "KEY_ALARM_TYPE" to item.alarmType, "KEY_OPTION" to item.option,
    ))

    // TimePickerDialogFragment edits the alarm KEY_ID when it is above 0, else adds one.
    fun showTimePicker(args: Bundle) {
        // The tag lookup prevents a second dialog, for example from a double tap. When one is
        // already showing, isAdded is true and the new args are not used.
        val dialog = childFragmentManager.findFragmentByTag("TimePickerDialogFragment") as? DialogFragment
            ?: TimePickerDialogFragment().apply { arguments = args }
        if (!dialog.isAdded) dialog.show(childFragmentManager, "TimePickerDialogFragment")
    }

}
