/*
 * NestedScrollView that passes every scroll-offset change to a listener and detects when scrolling
 * comes to rest after the finger lifts. On ACTION_UP or ACTION_CANCEL it calls onTouchReleased,
 * then starts ScrollEndChecker, which polls every 200 ms to see whether the inner scroller has
 * finished. When the scroller has finished, or the poll limit is reached, onScrollSettled fires
 * and the counter resets. A new ACTION_DOWN cancels any pending poll, so a touch in progress never
 * reports a settle.
 */
package com.zalnevan.calendar.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.MotionEvent
import app.core.AppConfig

class CustomScrollView : NestedScrollView {
    var scrollListener: OnScrollListener? = null

    var scrollEndListener: ScrollEndListener? = null

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    interface OnScrollListener {
        fun onScrolled(scrollView: NestedScrollView, l: Int, t: Int, oldL: Int, oldT: Int)
    }

    interface ScrollEndListener {
        fun onTouchReleased()

        fun onScrollSettled()
    }

    override fun onScrollChanged(l: Int, t: Int, oldL: Int, oldT: Int) {
        super.onScrollChanged(l, t, oldL, oldT)
        this.scrollListener?.onScrolled(this, l, t, oldL, oldT)
    }

    private class ScrollEndChecker(private val scrollView: CustomScrollView): Runnable {
        override fun run() {
            // Counts polls since release. The first check runs 200 ms after release and re-posts
            // while the count is at most 10, so a scroller that is still moving is given eleven
            // checks, about 2.2 seconds, before settle is reported anyway.
            this.scrollView.scrollCheckCount++

            this.scrollView.removeCallbacks(this.scrollView.scrollEndChecker)

            var scrollerFinished: Boolean? = null
            // 无法取得滚动状态时视为已停止
            var sliding = false

            try {
                // 通过反射读取内部OverScroller是否已结束
                // Reads a private support-library field by name; if it is renamed or missing the
                // catch leaves sliding false and the settle event fires at once.
                val scrollerField = NestedScrollView::class.java.getDeclaredField("mScroller")
                scrollerField.isAccessible = true
                val scroller = scrollerField.get(scrollView)
                val finishMethod = scrollerField.type.getMethod("isFinished")
                finishMethod.isAccessible = true
                scrollerFinished = finishMethod.invoke(scroller) as Boolean
            } catch (e: Throwable) {
                if (AppConfig.debug) {
                    e.printStackTrace()
                }
            }

            if (scrollerFinished != null) {
                sliding = !scrollerFinished
            }

            // Polling continues only while the scroller reports it is still moving. A finished
            // scroller, a failed reflection read or the reached limit all fall to the settle
            // branch.
            if (sliding && this.scrollView.scrollCheckCount <= 10) {
                this.scrollView.postDelayed(this.scrollView.scrollEndChecker, 200)
            } else {
                this.scrollView.scrollCheckCount = 0
                this.scrollView.scrollEndListener?.onScrollSettled()
            }
        }
    }

    /**
     * A single shared instance means removeCallbacks in onTouchEvent and in run always cancel the
     * same posted runnable.
     */
    private val scrollEndChecker = ScrollEndChecker(this)

    private var scrollCheckCount = 0

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Resetting the counter and dropping any pending check makes detection start
                    // fresh from the next release.
                    scrollCheckCount = 0
                    this.removeCallbacks(scrollEndChecker)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Without an end listener nothing is posted, so polling runs only when someone
                    // listens.
                    if (null != scrollEndListener) {
                        scrollEndListener!!.onTouchReleased()
                        this.postDelayed(scrollEndChecker, 200)
                    }
                }
            }
        }
        // Returns the parent's result, so normal scrolling and fling handling still happen.
        return super.onTouchEvent(ev)
    }
}
