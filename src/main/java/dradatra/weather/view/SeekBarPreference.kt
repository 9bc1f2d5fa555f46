/*
 * Extends the AndroidX seek-bar preference so that its value label uses the theme's secondary text
 * colour and the item has no background. When a multiplier below 1 is set in XML, the label also
 * shows the value scaled by it. The constructor reads the colour and the multiplier once. On each
 * bind the label is restyled, and a label not seen before has its text scaled and gets a watcher
 * that rescales every later text change.
 */
package dradatra.weather.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import java.text.DecimalFormat
import dradatra.weather.R

@SuppressLint("RestrictedApi")
class SeekBarPreference(context: Context, attrs: AttributeSet) : androidx.preference.SeekBarPreference(context, attrs) {

    /**
     * Keeps at least one and at most four decimals, so 7 × 0.25 shows as "1.75" and 4 × 0.5 shows
     * as "2.0".
     */
    val decimalFormat by lazy(LazyThreadSafetyMode.NONE) { DecimalFormat("0.0###") }
    val textColorSecondary: Int
    val multiplier: Float

    /**
     * Hex hash of the label that last got the watcher. A different label instance gets its own
     * watcher, while a rebound label with the same hash keeps the one it already has.
     */
    var visibleTextViewHashCode: String? = null

    init {
        context.theme.obtainStyledAttributes(
            intArrayOf(
                android.R.attr.textColorSecondary,
            )
        ).apply {
            textColorSecondary = getColor(0, Color.TRANSPARENT)
            recycle()
        }

        context.theme.obtainStyledAttributes(
            attrs, R.styleable.SeekBarPreference, 0, 0
        ).apply {
            multiplier = getFloat(R.styleable.SeekBarPreference_multiplier, 1f)
            recycle()
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder.itemView.also {
            if (it.background != null) {
                it.background = null  // remove default background color
            }
        }
        (holder.findViewById(R.id.seekbar_value) as TextView).apply {
            includeFontPadding = false  // prevent unintentional extra gap
            setTextColor(textColorSecondary)

            if (multiplier < 1f) {
                // attach the watcher only once per bound TextView
                val hashCode = hashCode().toString(16)
                if (hashCode != visibleTextViewHashCode) {
                    visibleTextViewHashCode = hashCode
                    setMultiplier(this, multiplier)

                    addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            // The watcher is detached while the text is set, because the write in
                            // setMultiplier would otherwise re-enter this callback and scale the
                            // value again.
                            removeTextChangedListener(this)
                            setMultiplier(this@apply, multiplier)
                            addTextChangedListener(this)
                        }
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    })
                }
            }
        }
    }

    /**
     * The label text must parse as a Float, or toFloat throws; no check is made first.
     */
    fun setMultiplier(view: TextView, multiplier: Float) {
        (view.text.toString().toFloat() * multiplier).let {
            // The product replaces the text. For example, with
            // multiplier 0.25, "8" becomes 2.0 and is shown as "2.0".
            view.text = decimalFormat.format(it)
        }
    }
}
