/*
 * Holds one rainfall text and the view type it is shown as.
 */
package dradatra.weather.database.weather.pojo

import dradatra.library.base.ItemViewable

data class HourRainfall(val figure: String, private val viewType: Int) : ItemViewable {

    override fun getItemViewType() = viewType

}
