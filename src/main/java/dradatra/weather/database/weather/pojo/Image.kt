package dradatra.weather.database.weather.pojo

import android.graphics.Bitmap

import java.util.Calendar

/**
 * Calendar is mutable; changing it later changes this object's equality and hash.
 */
data class Image(
	val image: Bitmap, //이미지
	val time: Calendar //이미지 발표 시간
)
