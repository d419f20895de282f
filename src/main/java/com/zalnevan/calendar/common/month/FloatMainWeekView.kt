/*
 * Draws a single-week strip for the day that CalendarMonthView selects and turns taps on it into
 * day selections. showWeekOf steps back to the Sunday that starts the given day's week and hands
 * that row to updateWeek. onTouch feeds events to a GestureDetector and, on a single tap, reports
 * the tapped date with type 2 to the listener set through setOnSelectedDayListener.
 */
package com.zalnevan.calendar.common.month

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import app.resource.ImageLoader
import app.util.DensityUtils
import calendar.weekview.OnDaySelectedListener
import com.zalnevan.calendar.common.widget.TinyWeekView
import com.qb.ad.sdk.R
import java.util.Calendar

class FloatMainWeekView : TinyWeekView, View.OnTouchListener {

    private lateinit var gestureDetector: GestureDetector
    private var dayListener: OnDaySelectedListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.gestureDetector = GestureDetector(context, WeekGestureHandler())
        isClickable = true
        this.workIcon = ImageLoader.getBitmap(R.mipmap.icon_holiday_work)
        this.holidayIcon = ImageLoader.getBitmap(R.mipmap.icon_holiday_rest)
        setOnTouchListener(this)
    }

    /**
     * Only onSingleTapUp returns true, so gestureDetector.onTouchEvent answers true for a single
     * tap's up event and false for presses, scrolls and flings.
     */
    class WeekGestureHandler : GestureDetector.OnGestureListener {

        override fun onShowPress(e: MotionEvent) {
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return true
        }

        override fun onDown(e: MotionEvent): Boolean {
            return false
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return false
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            return false
        }

        override fun onLongPress(e: MotionEvent) {
        }

    }

    fun showWeekOf(day: Calendar?) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = day?.timeInMillis ?: System.currentTimeMillis()
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so a Wednesday (4) gives -3 and the
        // date moves back to that week's Sunday.
        var offset = 1 - calendar.get(Calendar.DAY_OF_WEEK)
        if (offset > 0) {
            offset -= 7
        } else if (offset <= -7) {
            offset += 7
        }
        calendar.add(Calendar.DATE, offset)
        // A null day falls back to now, both for the start date and for the month.
        val currentMonth = (day ?: Calendar.getInstance()).get(Calendar.MONTH)

        // Row height is 60 dp, the same per-week height that CalendarMonthView.animateHeight uses.
        updateWeek(calendar, day, DensityUtils.dpToPx(60.0f).toInt(), currentMonth)
        postInvalidate()
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (event != null && view is TinyWeekView) {
            if (gestureDetector.onTouchEvent(event)) {
                val tappedDate = view.getDateAt(event.x)
                if (tappedDate != null) {
                    // Copies the time of day from the current selection, so the reported date
                    // differs only in its date fields.
                    val selectedDay = mSelectedDay
                    if (selectedDay != null) {
                        tappedDate.set(Calendar.HOUR_OF_DAY, selectedDay.get(Calendar.HOUR_OF_DAY))
                        tappedDate.set(Calendar.MINUTE, selectedDay.get(Calendar.MINUTE))
                        tappedDate.set(Calendar.SECOND, selectedDay.get(Calendar.SECOND))
                    }
                    // 2: 在周视图中选择
                    dayListener?.onDaySelected(tappedDate, 2)
                }
                // The tap is consumed even when getDateAt finds no date; other events return false
                // and fall through to the view's own touch handling.
                return true
            }
        }
        return false
    }

    fun setOnSelectedDayListener(listener: OnDaySelectedListener?) {
        this.dayListener = listener
    }

    fun setDrawLine(drawLine: Boolean) {
    }
}
