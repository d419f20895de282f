/*
 * Refreshes the month view's pages, animates its height, and then reports currentShowCalendar to
 * monthViewEvent when that listener is set.
 */
package calendar.weekview

import com.zalnevan.calendar.common.month.CalendarMonthView

/**
 * 刷新月视图后通知监听当前日期
 */
class MonthRefreshTask constructor(val monthView: CalendarMonthView) : Runnable {
    override fun run() {
        monthView.refreshPages()
        monthView.animateHeight()
        monthView.monthViewEvent?.onSelectedDayChanged(monthView.currentShowCalendar)
    }
}
