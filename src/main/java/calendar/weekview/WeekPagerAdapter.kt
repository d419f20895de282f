/*
 * Supplies one TinyWeekView per week row of a month and turns taps on those rows into day
 * selections. Each row starts at firstWeekDate plus seven days per position, and
 * CalendarUtils.getWeekCount gives the number of rows for monthDate. Taps go through onTouch to
 * notifySelected, which stores selectedDate and calls listener only while monthDate's month equals
 * currentMonth. updateData can replace the month and week start, and then it always selects again
 * through selectDate.
 */
package calendar.weekview

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import app.calendar.date.CalendarUtils

import app.resource.ImageLoader
import app.util.DensityUtils

import com.zalnevan.calendar.common.widget.TinyWeekView
import com.qb.ad.sdk.R

import java.util.Calendar

internal class WeekPagerAdapter(private val context: Context, firstDay: Calendar, cal: Calendar?) :
    BaseAdapter(), View.OnTouchListener {

    /**
     * 手势识别器
     */
    private val gestureDetector = GestureDetector(context, TapGestureListener())

    /**
     * 每周的开始时间
     */
    private var weekStart = 1

    /**
     * First day of the month being shown. Its month is compared with currentMonth to decide
     * whether the selection is drawn and reported.
     */
    private var monthDate: Calendar = CalendarUtils.getMonthFirstDay(firstDay.timeInMillis)

    private var selectedDate: Calendar? = cal?.clone() as Calendar?

    /**
     * 月第一个星期的第一天
     */
    private var firstWeekDate = CalendarUtils.getWeekStart(firstDay.timeInMillis, weekStart)

    /**
     * 每行的高度像素
     */
    private val rowHeight = DensityUtils.dpToPx(60f).toInt()

    /**
     * 当前传入月份
     */
    private var currentMonth = monthDate.get(Calendar.MONTH)

    private val holidayWorkIcon = ImageLoader.getBitmap(R.mipmap.icon_holiday_work)
    private val holidayRestIcon = ImageLoader.getBitmap(R.mipmap.icon_holiday_rest)

    /**
     * 选中日期变化监听
     */
    var listener: OnDaySelectedListener? = null

    override fun getCount(): Int {
        return CalendarUtils.getWeekCount(monthDate.timeInMillis, weekStart)
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        // A recycled row keeps its icons, layout params and touch listener, so these are set only
        // when a new view is created.
        var view = convertView as TinyWeekView?

        if (view == null) {
            view = TinyWeekView(context)
            val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            view.workIcon = holidayWorkIcon
            view.holidayIcon = holidayRestIcon
            view.layoutParams = params
            view.isClickable = true
            view.setOnTouchListener(this@WeekPagerAdapter)
        }
        // Cloned so that adding days never moves firstWeekDate; position 2 starts 14 days after
        // it.
        val weekStartDate: Calendar = firstWeekDate.clone() as Calendar
        // 每行的开始时间是上个开始时间的加七天,用于赋值DayView的日期
        weekStartDate.add(Calendar.DAY_OF_MONTH, position * 7)

        val monthField: Int = monthDate.get(Calendar.MONTH)
        // When the shown month differs from currentMonth, the row is drawn with no selection.
        if (currentMonth != monthField) {
            view.updateWeek(weekStartDate, null, rowHeight, monthField)
        } else {
            view.updateWeek(weekStartDate, selectedDate, rowHeight, monthField)
        }

        view.requestLayout()
        return view
    }


    /**
     * 设置选中日期，为空时选中今天（同月）或当前月份日期
     */
    fun selectDate(cal: Calendar?) {
        if (cal != null) {
            notifySelected(cal, 0)
        } else {
            val today: Calendar = Calendar.getInstance()
            // With no date given, today is selected if it lies in the shown month, and otherwise
            // the month's first day is selected.
            if (CalendarUtils.isSameMonth(monthDate, today)) {
                notifySelected(today, 0)
            } else {
                notifySelected(monthDate, 0)
            }
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        event?.run {
            // The detector returns true on a completed single tap through onSingleTapUp, so only
            // taps select a day. Downs, scrolls and flings return false, and onTouch then returns
            // false.
            if (v is TinyWeekView && gestureDetector.onTouchEvent(this)) {
                val selectDay = v.getDateAt(x)
                if (selectDay != null) {
                    notifySelected(selectDay.clone() as Calendar, 1)
                    // Redraws the rows so that the new selection appears.
                    notifyDataSetChanged()
                }
                // The tap is consumed even when no day lies under x.
                return true
            }
        }
        return false
    }


    class TapGestureListener : GestureDetector.OnGestureListener {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return true
        }

        override fun onShowPress(e: MotionEvent) {
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            return false
        }

        override fun onLongPress(e: MotionEvent) {

        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return false
        }

        override fun onDown(e: MotionEvent): Boolean {
            return false
        }
    }

    /**
     * 获取选中日期，调用onDaySelected
     *
     * @param from 回调来自 0：selectDate 1：onTouch
     */
    fun notifySelected(cal: Calendar?, from: Int = 0) {
        val searchMonth = monthDate.get(Calendar.MONTH)
        // Stores a copy so that later changes to the caller's Calendar do not move the selection;
        // a null date falls back to a copy of the month's first day.
        selectedDate = cal?.clone() as Calendar? ?: monthDate.clone() as Calendar
        // The selection is always stored, but it is reported only while the shown month is the
        // current one.
        if (searchMonth == currentMonth) {
            listener?.onDaySelected(selectedDate!!, from)
        }
    }


    /**
     * 当日期发生变化的时候，刷新数据
     */
    fun updateData(init: Calendar?, weekStart: Int, month: Int, cal: Calendar?) {
        currentMonth = month

        var selection: Calendar? = cal
        // A selection in a different month from init is dropped, so selectDate falls back to today
        // or the first day of the month.
        if (init != null && cal != null && !CalendarUtils.isSameMonth(init, cal)) {
            selection = null
        }

        // The month and grid are rebuilt only when init is a different day from monthDate or the
        // week start has changed; a null init keeps the current month.
        if (init != null && (!CalendarUtils.isSameDay(init, monthDate) || this.weekStart != weekStart)) {
            this.weekStart = weekStart
            selectedDate = cal?.clone() as Calendar?
            monthDate = CalendarUtils.getMonthFirstDay(init.timeInMillis)
            // Recomputed from the new month so that the row dates follow the new week start.
            firstWeekDate = CalendarUtils.getWeekStart(monthDate.timeInMillis, this.weekStart)
        }
        // Runs on every update, so listener hears of a selection each time the months match.
        selectDate(selection)
    }
}
