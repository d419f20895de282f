package app.view.touch

import android.view.MotionEvent
import android.view.View
import com.zalnevan.calendar.common.widget.MaskableTextView

/**
 * Gives text the same press feedback: 60% alpha on down for clickable views, restored on up,
 * cancel or when the finger leaves.
 */
class TextTouchListener(private val textView: MaskableTextView) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (textView.hasOnClickListeners()) {
                    textView.alpha = 0.6f
                }
            }

            MotionEvent.ACTION_MOVE -> {
                //是否在范围内
                if (textView.hasOnClickListeners() && !MaskableTextView.isTouchInside(
                        textView,
                        event
                    )
                ) {
                    textView.alpha = 1f
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                textView.alpha = 1f
            }
        }
        // The event is not consumed, so the normal click still fires.
        return false
    }

}
