package dradatra.weather.database.weather.pojo

import java.util.ArrayList

/**
 * day may be null; states elements are untyped, so readers must cast.
 */
data class LivingIndexState(
	val day: String?,
	val time: String,
	val states: ArrayList<*>
)
