/*
 * Shows alerts in a RecyclerView, each row with a title and a level text. submitItems replaces the
 * whole list and redraws it. Binding styles a row by whether its alert has a description, and a
 * tap calls one of four constructor callbacks chosen by the alert's index.
 */
package dradatra.weather.lab

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dradatra.library.tools.getLayoutInflater
import dradatra.weather.R

class MainAlertAdapter(
	private val showWarning: () -> Unit,
	private val showTyphoon: () -> Unit,
	private val showMoreInfo: () -> Unit,
	private val showDustFigure: () -> Unit
): RecyclerView.Adapter<MainAlertAdapter.ViewHolder>() {

	/**
	 * Holds the Alert objects passed to submitItems; onBindViewHolder casts each entry back to
	 * Alert.
	 */
	val items = ArrayList<Any>()

	fun submitItems(newItems: List<MainAlertViewModel.Alert>) {
		items.clear()
		items.addAll(newItems)
		notifyDataSetChanged()
	}

	override fun getItemCount(): Int = items.size

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		val itemView = holder.itemView
		val level = holder.level

		val item = items[position] as MainAlertViewModel.Alert

		val title = item.title
		val detail = item.description
		val titleView = holder.title
		// Without a description, the title moves into the level view and the title view is hidden.
		if (detail != null) {
			titleView.text = title
			titleView.visibility = View.VISIBLE

			level.text = detail
			level.setTextColor(Color.WHITE)
			level.setBackgroundResource(item.levelBackground)
		} else {
			titleView.visibility = View.GONE

			level.text = title
			// Gray while pressed, white otherwise; the empty state set matches any state, so it
			// must stay last.
			level.setTextColor(ColorStateList(
				arrayOf(
					intArrayOf(android.R.attr.state_pressed),
					intArrayOf()
				), intArrayOf(
					itemView.context.getColor(R.color.gray),
					Color.WHITE
				)))
			// Cleared so a recycled holder drops an earlier alert's background.
			level.background = null
		}

		// The alert type decides which screen is opened
		itemView.setOnClickListener {
			// An index outside 0 to 8 matches no branch, so the tap does nothing.
			when (item.index) {
				0 -> showWarning()
				1 -> showTyphoon()
				2,
				3,
				4,
				5 -> showMoreInfo()
				6, 7, 8 -> showDustFigure()
			}
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val inflater = parent.context.getLayoutInflater()
		val view = inflater.inflate(R.layout.lab_main_alert_list_item, parent, false)
		return ViewHolder(view)
	}

	class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
		val title = view.findViewById<TextView>(R.id.main_alert_title)
		val level = view.findViewById<TextView>(R.id.main_alert_level)
	}
}
