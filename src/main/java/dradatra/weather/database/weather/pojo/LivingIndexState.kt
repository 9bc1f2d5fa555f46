package dradatra.weather.database.weather.pojo

import java.util.ArrayList

/**
 * day may be null; states holds (text, background) per index slot, null for a missing value.
 */
data class LivingIndexState(
	val day: String?,
	val time: String,
	val states: ArrayList<Pair<String, Int>?>
)
