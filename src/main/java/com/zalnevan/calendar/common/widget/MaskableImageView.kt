/*
 * ImageView that dims to 60% opacity while pressed. It returns to full opacity when the finger
 * lifts, the gesture is cancelled, or the touch moves outside its bounds. The touch listener
 * always returns false, so the view's normal click and touch handling still runs after the alpha
 * change.
 */
package com.zalnevan.calendar.common.widget

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * 可遮罩ImageView，提供一些遮罩效果
 */
class MaskableImageView : AppCompatImageView {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.setOnTouchListener { _, event ->
            // 按下时加遮罩，抬起或移出后恢复
            when (event.action) {
                MotionEvent.ACTION_DOWN -> alpha = 0.6f
                // Moving back inside does not dim the view again; only a new ACTION_DOWN does.
                MotionEvent.ACTION_MOVE -> if (!isTouchInside(event)) alpha = 1.0f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> alpha = 1.0f
            }
            false
        }
    }

    companion object {
        /**
         * Exposes the private bounds check so outside code can test an event against a given view.
         */
        fun isTouchInside(view: MaskableImageView, event: MotionEvent): Boolean = view.isTouchInside(event)
    }

    /*
     * 判断触摸事件是不是在View内部
     */
    private fun isTouchInside(event: MotionEvent): Boolean {
        // Event coordinates are relative to this view, so the accepted range is 0..measuredWidth
        // by 0..measuredHeight, edges included.
        val eventX = event.x
        val eventY = event.y
        val viewWidth = measuredWidth
        val viewHeight = measuredHeight

        return eventX >= 0 && eventX <= viewWidth.toFloat()
                && eventY >= 0 && eventY <= viewHeight.toFloat()
    }
}
