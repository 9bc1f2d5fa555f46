/*
 * Pairs a typhoon bitmap with its name and announced time as list view type 2.
 */
package dradatra.weather.database.weather.pojo

import android.graphics.Bitmap

import dradatra.library.base.ItemViewable

data class TyphoonImage(
	val image: Bitmap, //이미지
	val name: String, //태풍 이름
	val announcedTime: String //발표 시간
) : ItemViewable {
	override fun getItemViewType(): Int = 2
}
