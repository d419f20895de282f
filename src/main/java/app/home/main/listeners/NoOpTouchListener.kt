/*
 * Touch listener that never consumes events: returning false lets each event go on to the view's
 * normal handling.
 */
package app.home.main.listeners

import android.view.MotionEvent
import android.view.View

object NoOpTouchListener : View.OnTouchListener {

    override fun onTouch(view: View?, event: MotionEvent?): Boolean = false
}
