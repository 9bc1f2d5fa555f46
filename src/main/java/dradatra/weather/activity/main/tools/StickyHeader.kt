package dradatra.weather.activity.main.tools

import android.widget.HorizontalScrollView

fun HorizontalScrollView.preventAbnormalOverScroll(scrollX: Int) {

    // View.getWidth() 는 레이아웃이 계산된 이후 올바른 값을 가진다.
    val width: Int by lazy(mode = LazyThreadSafetyMode.NONE) { getChildAt(0).width - width }

    // Clamps scrollX to 0 through (child width - view width). For example, a child 1000 wide in a
    // view 400 wide stops at 600.
    if (scrollX < 0) {
        scrollTo(0, 0)
    }
    else if(scrollX > width) {
        scrollTo(width, 0)
    }
}
