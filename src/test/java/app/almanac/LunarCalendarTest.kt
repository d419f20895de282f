/*
 * Checks LunarCalendar both ways between solar and lunar dates, its text forms, solar-term lookup
 * from the formula and from a preset LunarData table, year clamping, and the sizes of leap months
 * and years. Tests that change global state, the default time zone and LunarData.solarTermDays,
 * restore it in a finally block so later tests see the original.
 */
package app.almanac

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Calendar
import java.util.TimeZone

class LunarCalendarTest {
    /**
     * Takes a 1-based month and clears the fields first, so the time is midnight.
     */
    private fun date(year: Int, month: Int, day: Int): Calendar =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day) }

    private fun ymd(calendar: Calendar) =
        "%d-%02d-%02d".format(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])

    @Test
    fun solarDateGivesLunarDateAndTexts() {
        // solarToLunar takes a 0-based month, so this is 10 February 2024, lunar new year.
        val newYear = LunarCalendar.solarToLunar(2024, 1, 10)
        assertEquals("2024-1-1 false", "${newYear.year}-${newYear.month}-${newYear.day} ${newYear.leap}")
        assertEquals("正月初一", newYear.fullText)
        assertEquals("正月初一", newYear.label)

        // 22 March 2023 is the first day of the leap 二月, whose label is the month name.
        val leap = LunarCalendar.toLunar(date(2023, 3, 22))
        assertEquals("闰二月初一", leap.fullText)
        assertEquals("闰二月", leap.label)

        val plain = LunarCalendar.toLunar(date(2024, 9, 17))
        assertEquals("八月十五", plain.fullText)
        assertEquals("十五", plain.label)
        assertEquals("廿一", LunarCalendar.toLunar(date(2024, 3, 1)).label)
        // 31 January 1900 is the first lunar day the conversion covers.
        assertEquals("1900-1-1", LunarCalendar.solarToLunar(1900, 0, 31).let { "${it.year}-${it.month}-${it.day}" })
    }

    @Test
    fun lunarDateGivesSolarDate() {
        assertEquals("2024-02-10", ymd(LunarCalendar.lunarToSolar(2024, 1, 1, false)))
        assertEquals("2023-02-20", ymd(LunarCalendar.lunarToSolar(2023, 2, 1, false)))
        // The leap 二月 of 2023 starts a month after the plain one, and 三月 follows 29 days later,
        // matching getLeapMonthDays(2023).
        assertEquals("2023-03-22", ymd(LunarCalendar.lunarToSolar(2023, 2, 1, true)))
        assertEquals("2023-04-20", ymd(LunarCalendar.lunarToSolar(2023, 3, 1, false)))
        assertEquals("2025-07-25", ymd(LunarCalendar.lunarToSolar(2025, 6, 1, true)))
        assertEquals("2024-09-17", ymd(LunarCalendar.lunarToSolar(2024, 8, 15, false)))
        // China's zone kept local mean time in 1900, a few minutes off its offset today.
        val zone = TimeZone.getDefault()
        // Changing the default zone affects the whole JVM, so it is put back in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        try {
            assertEquals("2024-02-10", ymd(LunarCalendar.lunarToSolar(2024, 1, 1, false)))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun solarTermNameFromTheFormula() {
        // A term is named only on its own day; the days before and after give null.
        assertEquals("立春", LunarCalendar.getSolarTermName(date(2024, 2, 4)))
        assertEquals("清明", LunarCalendar.getSolarTermName(date(2023, 4, 5)))
        assertEquals("冬至", LunarCalendar.getSolarTermName(date(2024, 12, 21)))
        assertNull(LunarCalendar.getSolarTermName(date(2024, 2, 3)))
        assertNull(LunarCalendar.getSolarTermName(date(2024, 2, 5)))
    }

    @Test
    fun presetTermDaysTakePriorityOverTheFormula() {
        // Even entries are 10 and odd entries 20, so 小寒 falls on 10 January and 大寒 on 20 January.
        LunarData.solarTermDays[2030] = IntArray(24) { 10 + it % 2 * 10 }
        try {
            assertEquals("小寒", LunarCalendar.getSolarTermName(date(2030, 1, 10)))
            assertEquals("大寒", LunarCalendar.getSolarTermName(date(2030, 1, 20)))
            // A table of three entries instead of 24 is not used, and the formula names 5 January
            // 小寒.
            LunarData.solarTermDays[2030] = IntArray(3)
            assertEquals("小寒", LunarCalendar.getSolarTermName(date(2030, 1, 5)))
        } finally {
            // The preset year is removed so other tests use the formula.
            LunarData.solarTermDays.remove(2030)
        }
    }

    @Test
    fun yearsAreClampedAndLeapMonthsSized() {
        // Years clamp to 1900..2099, and a year past the end takes 2099's length.
        assertEquals(1900, LunarCalendar.clampYear(1850))
        assertEquals(2099, LunarCalendar.clampYear(2150))
        assertEquals(LunarCalendar.getYearDays(2099), LunarCalendar.getYearDays(2150))
        assertEquals(2, LunarCalendar.getLeapMonth(2023))
        assertEquals(6, LunarCalendar.getLeapMonth(2025))
        // A year without a leap month gives 0, and its leap month has 0 days.
        assertEquals(0, LunarCalendar.getLeapMonth(2024))
        assertEquals(29, LunarCalendar.getLeapMonthDays(2023))
        assertEquals(30, LunarCalendar.getLeapMonthDays(2017))
        assertEquals(0, LunarCalendar.getLeapMonthDays(2024))
        // 2023 has thirteen months with its leap month, 384 days; 2024 has twelve, 354 days.
        assertEquals(384, LunarCalendar.getYearDays(2023))
        assertEquals(354, LunarCalendar.getYearDays(2024))
    }
}
