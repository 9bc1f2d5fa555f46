/*
 * Holds a warning with three optional timestamps, a content text and a preliminary text, plus two
 * bitmaps attached after construction. It is an ItemViewable list item, and its equality and hash
 * come from the constructor fields only.
 */
package dradatra.weather.database.weather

import android.graphics.Bitmap

import java.util.Calendar

import dradatra.library.base.ItemViewable
import dradatra.library.tools.toDebug

class Warning(
    val id: Int,
    var announcedTime: Calendar?,
    var takeEffectTime: Calendar?,
    var updatedTime: Calendar?,
    var content: String,
    var contentPreliminary: String
) : ItemViewable {
    /**
     * The bitmaps are excluded from equals and hashCode, so setting or replacing an image never
     * changes whether two warnings are equal.
     */
    var image: Bitmap? = null
    var imagePreliminary: Bitmap? = null

    /**
     * Every Warning reports the fixed view type 1, which differs from the value 3 that Typhoon
     * returns.
     */
    override fun getItemViewType(): Int = 1

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Warning) return false

        if (id != other.id) return false
        if (announcedTime != other.announcedTime) return false
        if (takeEffectTime != other.takeEffectTime) return false
        if (updatedTime != other.updatedTime) return false
        if (content != other.content) return false
        if (contentPreliminary != other.contentPreliminary) return false

        return true
    }
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + announcedTime.hashCode()
        result = 31 * result + takeEffectTime.hashCode()
        result = 31 * result + updatedTime.hashCode()
        result = 31 * result + content.hashCode()
        result = 31 * result + contentPreliminary.hashCode()
        return result
    }
    /**
     * Each timestamp and text goes on its own line; id and the bitmaps are not printed.
     */
    override fun toString(): String = "announcedTime: ${announcedTime.toDebug()}\ntakeEffectTime: ${takeEffectTime.toDebug()}\nupdatedTime: ${updatedTime.toDebug()}\ncontent\n$content\ncontentPreliminary\n$contentPreliminary"
}
