/*
 * Holds a two-line dust forecast row as list view type 4: a required top text and an optional
 * bottom text, each with its own color, plus spacing.
 */
package dradatra.weather.database.weather.pojo

import dradatra.library.base.ItemViewable

data class DustForecastContent(
	val topColor: Int,
	val bottomColor: Int,
	val spacing: Int,
	val top: String,
	val bottom: String?
): ItemViewable {
	override fun getItemViewType(): Int = 4

	// Hashing and text output go in the order top, topColor, bottom, bottomColor, spacing
	override fun hashCode(): Int {
		var result = top.hashCode()
		result = result * 31 + topColor.hashCode()
		// A null bottom adds 0, so equal objects under the generated equals, which compares these
		// same five properties, still hash alike.
		result = result * 31 + (bottom?.hashCode() ?: 0)
		result = result * 31 + bottomColor.hashCode()
		result = result * 31 + spacing.hashCode()
		return result
	}

	override fun toString(): String =
		"DustForecastContent(top=$top, topColor=$topColor, bottom=$bottom, bottomColor=$bottomColor, spacing=$spacing)"
}
