package app.ui.click

import android.view.View

/**
 * 1000ms 间隔点确保不被重复点击
 */
abstract class DebouncedClickListener : View.OnClickListener {

    /**
     * Starts at 0, so the first click always passes, since the current time is far larger than
     * 1000.
     */
    var lastClickTime : Long = 0L

    final override fun onClick(view: View?) {
        val now = System.currentTimeMillis()
        // Only accepted clicks move lastClickTime, so dropped clicks do not extend the window.
        // Clicks at 5000, 5600 and 6000 ms: the second is dropped and the third passes, since 1000
        // is not below 1000.
        if (now - lastClickTime < 1000L) return
        lastClickTime = now
        onDebouncedClick(view)
    }

    abstract fun onDebouncedClick(view: View?)

}
