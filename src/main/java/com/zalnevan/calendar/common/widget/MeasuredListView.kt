/*
 * ListView that measures at the full height of all its rows and never takes focus through
 * requestFocus.
 */
package com.zalnevan.calendar.common.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ListView
import app.core.AppConfig

/**
 * 强制撑开的ListView
 */
class MeasuredListView : ListView {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Reports the focus request as successful without calling super, so the list itself is never
     * focused through this path.
     */
    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Int.MAX_VALUE shr 2 fits within the size bits of a MeasureSpec. With AT_MOST, the list
        // reports the combined height of its rows instead of the height its parent offered.
        val customHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        try {
            // 按实际高度撑开
            super.onMeasure(widthMeasureSpec, customHeightMeasureSpec)
        } catch (e: Throwable) {
            // Errors from measuring are printed only when AppConfig.debug is set and are
            // swallowed.
            if (AppConfig.debug) {
                e.printStackTrace()
            }
        }
    }
}
