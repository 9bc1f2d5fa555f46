/*
 * A RecyclerView that passes every touch event it receives on to each registered view, so those
 * views follow the same gestures.
 */
package dradatra.weather.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TouchSyncRecyclerView : RecyclerView {
    private val syncViews = ArrayList<View>()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * The sync views' return values are ignored; only this view's own result is returned.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        for (view in syncViews) {
            view.dispatchTouchEvent(event)
        }
        return super.dispatchTouchEvent(event)
    }

    fun addSyncViews(vararg views: View) {
        syncViews.addAll(views)
    }
}
