/*
 * Holds one dust level row of view type 3: colored left and right texts, an icon value and
 * spacing.
 */
package dradatra.weather.database.weather.pojo

import dradatra.library.base.ItemViewable

data class DustForecastLevel(
	val left: String,
	val leftColor: Int,
	val icon: Int,
	val right: String,
	val rightColor: Int,
	val spacing: Int
): ItemViewable {
	override fun getItemViewType(): Int = 3
}
