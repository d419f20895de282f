/*
 * Shows one month per page in an endlessly scrolling pager that reuses three ListView pages, each
 * backed by its own WeekPagerAdapter. The pager position maps to currentOffset, a month index
 * counted from CalendarUtils.BASE_DATE. refreshPages loads the shown month, the next month and the
 * previous month into the three adapters. Page changes schedule refreshRunnable, which reloads the
 * data, redraws and animates the height to the month's week count. Day picks from the pages or
 * from the attached FloatMainWeekView arrive in onDaySelected, which updates currentShowCalendar,
 * reports to OnDateChangeListener or scrolls to another month through selectDay.
 */
package com.zalnevan.calendar.common.month

import android.animation.ValueAnimator
import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import app.calendar.date.CalendarUtils
import app.util.DensityUtils
import app.util.ToastHook
import calendar.weekview.MonthRefreshTask
import calendar.weekview.OnDaySelectedListener
import calendar.weekview.WeekPagerAdapter
import com.zalnevan.calendar.common.widget.InfinitePagerAdapter
import com.zalnevan.calendar.common.widget.InfiniteViewPager
import com.zalnevan.calendar.common.widget.MeasuredListView
import com.qb.ad.sdk.R
import java.util.Calendar

class CalendarMonthView : InfiniteViewPager, OnDaySelectedListener {
    var monthViewEvent: OnDateChangeListener? = null
    var floatMainWeekView: FloatMainWeekView? = null
        set(value) {
            field = value
            if (value != null) {
                value.setOnSelectedDayListener(this)
            }
            field?.showWeekOf(currentShowCalendar)
        }

    /**
     * 当前选中天日期
     */
    var currentShowCalendar: Calendar
        /**
         * Changed only inside this class, and only to a clone, so the caller's Calendar objects
         * are not held.
         */
        private set
    /**
     * 今天
     */
    private var today: Calendar = Calendar.getInstance()
    /**
     * 当前显示
     */
    private var currentOffset: Int = 0
    /**
     * Month index of today counted from CalendarUtils.BASE_DATE; the pager position
     * getOffsetAmount() corresponds to this month.
     */
    private var todayOffset: Int = 0
    // 日历Pager列表
    private var calendarAdapters : Array<WeekPagerAdapter>
    /**
     * 每周的起始日
     */
    private var firstDayOfWeek: Int = Calendar.SUNDAY
    /**
     * 当前切换页面
     */
    private var currentPage: Int = 0

    /**
     * Which of the three calendarAdapters backs the shown page; refreshPages counts the next and
     * previous pages from it modulo 3.
     */
    private var currentAdapterIndex: Int = 0
    /**
     * 是否在页面滑动完成设置选择工作
     */
    private var pendingSelection: Boolean = false

    /**
     * Runs before any constructor body, so the three adapters exist when the pages are built; each
     * adapter reports day taps back to onDaySelected.
     */
    init {
        currentShowCalendar = Calendar.getInstance()
        todayOffset = CalendarUtils.monthsBetween(CalendarUtils.BASE_DATE, currentShowCalendar)
        currentOffset = todayOffset
        calendarAdapters = Array(3, {
            val adapter = WeekPagerAdapter(context, today, null)
            adapter.listener = this
            adapter
        })
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // 配置Calendar Layout
        val pageLayouts = Array(3, {
            val layout: ListView = MeasuredListView(context)
            layout.isVerticalScrollBarEnabled = false
            layout.divider = null
            layout.dividerHeight = 0
            layout.setSelector(R.color.transparent)
            layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layout.overScrollMode = View.OVER_SCROLL_NEVER
            layout.adapter = calendarAdapters[it]
            layout
        })
        // Both calendars are read at construction, so this is the shown month's distance from
        // today in months, used as the starting pager position.
        val realPosition = CalendarUtils.monthsBetween(today.timeInMillis, currentShowCalendar.timeInMillis)
        setAdapterAndPosition(InfinitePagerAdapter(CalendarPageAdapter(pageLayouts)), realPosition)
        // Removing first ensures the listener is registered only once.
        removeOnPageChangeListener(pageChangeListener)
        addOnPageChangeListener(pageChangeListener)
        // Keeps currentPage, currentAdapterIndex and currentOffset consistent with the starting
        // position before the first refreshPages call.
        currentPage = getOffsetAmount() + realPosition
        currentAdapterIndex = toRealPosition(currentPage)
        currentOffset = todayOffset + realPosition
        refreshPages()
        postDelayed(MonthRefreshTask(this), 50)
    }

    /**
     * Property initializers run before the constructor body, so this is non-null when the
     * constructor registers it.
     */
    private val pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {
            // Pages refresh 100 ms after scrolling settles, and any new drag cancels the pending
            // refresh, so a fast series of swipes refreshes only once.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                removeCallbacks(refreshRunnable)
                postDelayed(refreshRunnable, 100)
            } else {
                removeCallbacks(refreshRunnable)
            }
        }

        override fun onPageSelected(position: Int) {
            if (position != currentPage) {
                currentPage = position
                currentAdapterIndex = toRealPosition(position)
                // Converts the pager position back to a month index and wraps it into 0 until
                // MONTH_SPAN. Kotlin's rem keeps the sign: with todayOffset 2 and a position 5
                // below getOffsetAmount(), the sum is -3, which becomes MONTH_SPAN - 3, the wrap
                // from the first month to the last.
                currentOffset = (position - getOffsetAmount() + todayOffset).rem(CalendarUtils.MONTH_SPAN)
                if (currentOffset < 0) {
                    currentOffset += CalendarUtils.MONTH_SPAN
                }
                // Set by selectDay; the refresh then runs as soon as the page lands instead of
                // after the idle-state delay.
                if (pendingSelection) {
                    pendingSelection = false
                    post(refreshRunnable)
                }
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }
    }

    /**
     * Reloads the pages, redraws them without a new highlight, then resizes to the selected
     * month's week count.
     */
    private val refreshRunnable: Runnable = object : Runnable {
        override fun run() {
            refreshPages()
            updateSelection(null)
            animateHeight()
        }
    }

    /**
     * 变换一个范围获取对应日历月里面
     */
    fun refreshPages() {
        val rangeCal = CalendarUtils.getMonthCalendar(currentOffset)
        val month = rangeCal.get(Calendar.MONTH)
        val year = rangeCal.get(Calendar.YEAR)
        val adapters : Array<WeekPagerAdapter> = calendarAdapters
        // The month range wraps. At December 2099 the next page holds February 1901 and the
        // previous page November 2099. At February 1901 the previous page holds December 2099,
        // matching the wrapped currentOffset. Every adapter receives the shown page's month as its
        // month argument.
        if (year == 2099 && month == Calendar.DECEMBER) {
            val c = Calendar.getInstance()
            c.set(2099, Calendar.DECEMBER, 1)
            adapters[currentAdapterIndex.rem(adapters.size)].updateData(c, firstDayOfWeek, month, currentShowCalendar)
            c.set(1901, Calendar.FEBRUARY, 1)
            adapters[(currentAdapterIndex + 1).rem(adapters.size)].updateData(c, firstDayOfWeek, month, currentShowCalendar)
            c.set(2099, Calendar.NOVEMBER, 1)
            adapters[(currentAdapterIndex + 2).rem(adapters.size)].updateData(c, firstDayOfWeek, month, currentShowCalendar)
        } else if (year == 1901 && month == Calendar.FEBRUARY) {
            val c = Calendar.getInstance()
            c.set(1901, Calendar.FEBRUARY, 1)
            adapters[currentAdapterIndex.rem(adapters.size)].updateData(c, firstDayOfWeek, month, currentShowCalendar)
            c.set(1901, Calendar.MARCH, 1)
            adapters[(currentAdapterIndex + 1).rem(adapters.size)].updateData(c, firstDayOfWeek, month, currentShowCalendar)
            c.set(2099, Calendar.DECEMBER, 1)
            adapters[(currentAdapterIndex + 2).rem(adapters.size)].updateData(c, firstDayOfWeek, month, currentShowCalendar)
        } else {
            // Adapter i steps from the shown one: i = 0 gets currentOffset, i = 1 the next month
            // and i = 2 the previous one, because the third slot in the ring is the page to the
            // left. With currentAdapterIndex 1, adapters 1, 2 and 0 hold offsets n, n + 1 and n -
            // 1.
            for (i in adapters.indices) {
                val index = (i + currentAdapterIndex).rem(adapters.size)
                // 最后一页显示上一个月
                val offset = if (i == adapters.size - 1) (currentOffset - 1) else (currentOffset + i)
                val rangeCals = CalendarUtils.getMonthCalendar(offset)
                adapters[index].updateData(rangeCals, firstDayOfWeek, month, currentShowCalendar)
            }
        }
        floatMainWeekView?.showWeekOf(currentShowCalendar)
    }

    /**
     * With a null highlight it only redraws all three pages, without calling selectDate.
     */
    fun updateSelection(highlight: Calendar?) {
        for (adapter in calendarAdapters) {
            if (highlight != null) {
                adapter.selectDate(highlight)
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Accepts the day only if it lies in the shown month. A day from another month clears the
     * selection and goes through selectDay 100 ms later, which scrolls the pager.
     */
    override fun onDaySelected(day: Calendar, type: Int) {
        val rangeCal = CalendarUtils.getMonthCalendar(currentOffset)
        if (CalendarUtils.isSameMonth(rangeCal, day)) {
            // Captured before replacement so that a second type 1 pick of the same day can be
            // reported as onDateChosen.
            val oldCalendar = currentShowCalendar
            currentShowCalendar = day.clone() as Calendar
            floatMainWeekView?.showWeekOf(currentShowCalendar)
            // 2: 在周视图中选择
            if (type == 2) {
                updateSelection(day)
            }
            monthViewEvent?.onSelectedDayChanged(currentShowCalendar)
            if (type == 1 && CalendarUtils.isSameDay(oldCalendar, day)) {
                monthViewEvent?.onDateChosen(day)
            }
        } else {
            monthViewEvent?.onSelectionCleared()
            // 稍后再切换月份
            postDelayed(object : Runnable {
                override fun run() {
                    selectDay(day, true)
                    floatMainWeekView?.showWeekOf(currentShowCalendar)
                }
            }, 100)
        }
    }

    /**
     * 管理外部选择日期
     */
    fun selectDay(calendar: Calendar, smooth: Boolean) {
        // getMonthCalendar(currentOffset) is the shown page's month, so a date inside it needs
        // only a highlight, not a scroll.
        if (CalendarUtils.isSameMonth(calendar, CalendarUtils.getMonthCalendar(currentOffset))) {
            // 直接展示已经存在的日期
            updateSelection(calendar)
        } else {
            if (CalendarUtils.isInRange(calendar)) {
                currentShowCalendar = calendar.clone() as Calendar
                // onPageSelected applies this through refreshRunnable once the pager lands.
                pendingSelection = true
                val pos = CalendarUtils.monthsBetween(today.timeInMillis, calendar.timeInMillis)
                setCurrentItem(pos, smooth)
            } else {
                ToastHook.showToast("查询范围只能在1901~%22099年之间")
            }
        }
    }

    /**
     * Target height is 60 dp per week row: with 6 weeks at density 3.0 that is 180 × 6 = 1080 px.
     * The height animates over 200 ms from the last known height. It jumps straight to the target
     * when there is no height yet or the height is already equal.
     */
    fun animateHeight() {
        // To fit WeekView layout
        val weekCount = CalendarUtils.getWeekCount(currentShowCalendar.timeInMillis, firstDayOfWeek)
        val justHeight = DensityUtils.dpToPx(60.0f)
        val current = if (pageRealHeight > 0) pageRealHeight else height
        val next = justHeight.toInt() * weekCount
        if (current > 0 && current != next) {
            val valueAnimator = ValueAnimator.ofInt(current, next).setDuration(200)
            valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    pageRealHeight = animation.animatedValue as Int
                    requestLayout()
                }
            })
            valueAnimator.start()
            requestLayout()
        } else {
            pageRealHeight = next
            requestLayout()
        }
    }

    interface OnDateChangeListener {
        /**
         * the selected day is changed
         */
        fun onSelectedDayChanged(day: Calendar)

        /**
         * previous is chosen again
         */
        fun onDateChosen(day: Calendar)

        /**
         * the chosen day is outside the shown month
         */
        fun onSelectionCleared()
    }
}
