/*
 * Press feedback for a MaskableImageView. It dims to 60% alpha on touch-down when the view has
 * click listeners, and restores full alpha when a move leaves the view or on up or cancel. It
 * returns false so the event still reaches normal click handling.
 */
package app.view.touch

import android.view.MotionEvent
import android.view.View
import com.zalnevan.calendar.common.widget.MaskableImageView

class ImageTouchListener(private val imageView: MaskableImageView) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (imageView.hasOnClickListeners()) {
                    imageView.alpha = 0.6f
                }
            }

            MotionEvent.ACTION_MOVE -> {
                //是否在范围内
                if (imageView.hasOnClickListeners() && !MaskableImageView.isTouchInside(
                        imageView,
                        event
                    )
                ) {
                    // Restores alpha once the finger drifts outside, but a move back inside does
                    // not dim it again.
                    imageView.alpha = 1f
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                imageView.alpha = 1f
            }
        }
        return false
    }

}
