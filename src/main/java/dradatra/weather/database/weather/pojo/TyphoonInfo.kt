/*
 * Wraps one typhoon information text as a list item of view type 4.
 */
package dradatra.weather.database.weather.pojo

import dradatra.library.base.ItemViewable

data class TyphoonInfo(
	val info: String
) : ItemViewable {
	override fun getItemViewType(): Int = 4
}
