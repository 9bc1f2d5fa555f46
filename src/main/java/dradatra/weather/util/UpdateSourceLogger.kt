package dradatra.weather.util

import android.content.Context

class UpdateSourceLogger(private val context: Context, private val key: String, private val src: List<String>) {
    fun d(source: String) {
        RecordUtils.putString(context, key, source)
    }

    // Records the source chain with the entry at index i wrapped in parentheses
    fun d(i: Int) {
        // Works on a copy, so src itself is never altered; an out-of-range i throws.
        val list = src.toMutableList()
        list[i] = "(${list[i]})"
        d(list.joinToString("  \u2192  "))
    }

    companion object
}
