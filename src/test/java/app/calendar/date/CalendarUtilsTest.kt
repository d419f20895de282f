/*
 * Checks CalendarUtils month paging, month-grid layout and weekday names. Month index 0 is
 * February 1901 and each step of 12 moves one year, across MONTH_SPAN indexes. The grid tests use
 * March 2024, which starts on a Friday and has 31 days, so Sunday-first and Monday-first layouts
 * differ. The weekday cases cover three naming styles chosen by the second argument and two
 * out-of-range day numbers.
 */
package app.calendar.date

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class CalendarUtilsTest {
    /**
     * clear() zeroes the time fields first, so only the date differs between calls and the result
     * does not depend on when the test runs.
     */
    private fun march2024() = Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, 15) }.timeInMillis

    @Test
    fun monthPaging() {
        val first = CalendarUtils.getMonthCalendar(0)
        assertEquals(listOf(1901, Calendar.FEBRUARY), listOf(first[Calendar.YEAR], first[Calendar.MONTH]))
        val year = CalendarUtils.getMonthCalendar(12)
        assertEquals(listOf(1902, Calendar.FEBRUARY), listOf(year[Calendar.YEAR], year[Calendar.MONTH]))
        assertEquals(2386, CalendarUtils.MONTH_SPAN)

        // With Sunday first the days of March 2024 fill rows starting Feb 25, Mar 3, 10, 17, 24
        // and 31, six in all; with Monday first Mar 31 ends the fifth row.
        assertEquals(6, CalendarUtils.getWeekCount(march2024(), Calendar.SUNDAY))
        assertEquals(5, CalendarUtils.getWeekCount(march2024(), Calendar.MONDAY))
        // The start returned is the grid's first cell, the first-day-of-week on or before March 1,
        // not the start of the week holding the 15th.
        val sunday = CalendarUtils.getWeekStart(march2024(), Calendar.SUNDAY)
        assertEquals(listOf(Calendar.FEBRUARY, 25), listOf(sunday[Calendar.MONTH], sunday[Calendar.DAY_OF_MONTH]))
        val monday = CalendarUtils.getWeekStart(march2024(), Calendar.MONDAY)
        assertEquals(listOf(Calendar.FEBRUARY, 26), listOf(monday[Calendar.MONTH], monday[Calendar.DAY_OF_MONTH]))
    }

    @Test
    fun weekdayNames() {
        assertEquals("日", CalendarUtils.getWeekdayName(Calendar.SUNDAY, 1))
        assertEquals("周一", CalendarUtils.getWeekdayName(Calendar.MONDAY, 2))
        assertEquals("星期六", CalendarUtils.getWeekdayName(Calendar.SATURDAY, 0))
        // Day 8 gets Sunday's name, while day 0 gets an empty string.
        assertEquals("星期日", CalendarUtils.getWeekdayName(8, 0))
        assertEquals("", CalendarUtils.getWeekdayName(0, 0))
    }
}
