/*
 * Converts between Gregorian dates and Chinese lunar dates and finds the solar term that falls on
 * a day, using per-year bit fields from LunarData. solarToLunar counts days since the base
 * 1900-01-31, which is lunar year 1900, month 1, day 1, and then subtracts whole lunar years and
 * months. lunarToSolar adds up the same year and month lengths forward from that base. Year
 * lengths, month lengths and leap months come from getYearDays, getMonthDays, getLeapMonth and
 * getLeapMonthDays, which clamp the year before they read the table. Solar term days come from a
 * preset 24-entry row when the year has one, and otherwise from a formula.
 */
package app.almanac

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

internal object LunarCalendar {
    val SOLAR_TERMS = arrayOf(
        "小寒",
        "大寒",
        "立春",
        "雨水",
        "惊蛰",
        "春分",
        "清明",
        "谷雨",
        "立夏",
        "小满",
        "芒种",
        "夏至",
        "小暑",
        "大暑",
        "立秋",
        "处暑",
        "白露",
        "秋分",
        "寒露",
        "霜降",
        "立冬",
        "小雪",
        "大雪",
        "冬至"
    )

    /**
     * Parallel to SOLAR_TERMS: the id at each index belongs to the term name at the same index.
     */
    val SOLAR_TERM_IDS = arrayOf(
        10000, 10001, 10002, 10003, 10004, 10005,
        10006, 10007, 10008, 10009, 10010, 10011,
        10012, 10013, 10014, 10015, 10016, 10017,
        10018, 10019, 10020, 10021, 10022, 10023
    )

    private const val MS_PER_DAY = 86_400_000L
    val DAYS_IN_MONTH = intArrayOf(31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)

    /**
     * 公历转农历，month 从 0 开始
     */
    fun solarToLunar(year: Int, month: Int, day: Int): LunarDate {
        // Whole days between the date and the base, with both taken as UTC midnights so no zone
        // offset enters. For 1900-01-31 this is 0, so both loops are skipped and the result is
        // year 1900, month 1, day 1.
        var remainingDays =
            Math.rint((utcMillis(year, month, day) - utcMillis(1900, 0, 31)) / MS_PER_DAY.toDouble()).toInt()
        var lunarYear = 1900
        var yearDays = 0
        // Subtracts whole lunar years until the count reaches zero or goes negative; yearDays
        // keeps the length of the last year subtracted.
        while (lunarYear < 2100 && remainingDays > 0) {
            yearDays = getYearDays(lunarYear)
            remainingDays -= yearDays
            lunarYear++
        }
        // The loop overshot into the current year, so adding that year's length back makes
        // remainingDays the 0-based day within lunarYear.
        if (remainingDays < 0) {
            remainingDays += yearDays
            lunarYear--
        }

        val lunarDate = LunarDate()
        lunarDate.year = lunarYear

        val leapMonth = getLeapMonth(lunarYear)
        var lunarMonth = 1
        var isLeapMonth = false
        var monthDays = yearDays
        // Subtracts month lengths the same way. The first time the month after the leap month is
        // reached, the number steps back and the leap month's length is used, so the leap month is
        // counted right after the regular month with the same number.
        while (lunarMonth <= 12 && remainingDays > 0) {
            monthDays = if (leapMonth > 0 && lunarMonth == leapMonth + 1 && !isLeapMonth) {
                isLeapMonth = true
                lunarMonth--
                getLeapMonthDays(lunarDate.year)
            } else {
                getMonthDays(lunarDate.year, lunarMonth)
            }
            // Once the regular month that follows the leap month is being counted, the leap flag
            // is cleared.
            if (isLeapMonth && lunarMonth == leapMonth + 1) {
                isLeapMonth = false
            }
            remainingDays -= monthDays
            lunarMonth++
        }
        // Handles an exact landing on a month boundary at the leap position. If the leap month was
        // just finished, the next day starts the following regular month; otherwise it starts the
        // leap month itself.
        if (remainingDays == 0 && leapMonth > 0 && lunarMonth == leapMonth + 1) {
            if (isLeapMonth) {
                isLeapMonth = false
            } else {
                isLeapMonth = true
                lunarMonth--
            }
        }
        // The loop overshot, so the last month is undone: remainingDays becomes the 0-based day in
        // lunarMonth, and day is remainingDays + 1.
        if (remainingDays < 0) {
            remainingDays += monthDays
            lunarMonth--
        }

        lunarDate.month = lunarMonth
        lunarDate.day = remainingDays + 1
        lunarDate.leap = isLeapMonth
        return lunarDate
    }

    /**
     * 农历转公历
     */
    fun lunarToSolar(year: Int, month: Int, day: Int, leap: Boolean): Calendar {
        // Counts the days from the base (lunar 1900, month 1, day 1) to the given lunar date,
        // building them up the same way solarToLunar takes them apart.
        var totalDays = 0
        for (currentYear in 1900 until year) {
            totalDays += getYearDays(currentYear)
        }

        var currentMonth = 1
        while (currentMonth < month) {
            // A leap month comes after the regular month with the same number, so its days are
            // added when that month is passed.
            if (currentMonth == getLeapMonth(year)) {
                totalDays += getLeapMonthDays(year)
            }
            totalDays += getMonthDays(year, currentMonth)
            currentMonth++
        }
        // A leap date lies after the regular month with the same number, so that month's days are
        // added here.
        if (leap) {
            totalDays += getMonthDays(year, currentMonth)
        }
        totalDays += day - 1

        // This is built in the default time zone, unlike utcMillis. The days are added as calendar
        // days, so a change of the zone's offset since 1900 keeps the result at midnight.
        val result = Calendar.getInstance()
        result.set(1900, 0, 31, 0, 0, 0)
        result.set(Calendar.MILLISECOND, 0)
        result.add(Calendar.DAY_OF_MONTH, totalDays)
        return result
    }

    fun toDateSerial(year: Int, month: Int, day: Int): Int {
        // Takes the whole days since the Unix epoch in UTC and shifts them by a fixed offset into
        // this serial.
        return ((utcMillis(year, month, day) / MS_PER_DAY) + 25567L + 10L).toInt()
    }

    fun getSolarTermName(date: Calendar): String? {
        val termYear = date.get(Calendar.YEAR)
        val solarMonth = date.get(Calendar.MONTH)
        val dayOfMonth = date.get(Calendar.DAY_OF_MONTH)
        // Calendar months are 0..11, so this guard returns an empty string; null means that no
        // term falls on the day.
        if (solarMonth !in 0..11) return ""

        // Each month holds two terms: month m has indices 2m and 2m+1, so January (0) has 小寒 and
        // 大寒.
        val evenTermIndex = solarMonth * 2
        if (getSolarTermDay(termYear, evenTermIndex) == dayOfMonth) {
            return SOLAR_TERMS[evenTermIndex]
        }
        val oddTermIndex = evenTermIndex + 1
        if (getSolarTermDay(termYear, oddTermIndex) == dayOfMonth) {
            return SOLAR_TERMS[oddTermIndex]
        }
        return null
    }

    fun toLunar(date: Calendar): LunarDate {
        return solarToLunar(
            date.get(Calendar.YEAR),
            date.get(Calendar.MONTH),
            date.get(Calendar.DAY_OF_MONTH)
        )
    }

    fun getMonthOrdinal(year: Int, month: Int, day: Int): Int {
        // Gives a month ordinal counted from 1900 that steps forward on the day of the month's
        // first term (index month*2). For January 1900 it is 13 on or after that day and 12 before
        // it.
        return if (day >= getSolarTermDay(year, month * 2)) {
            (year - 1900) * 12 + month + 13
        } else {
            (year - 1900) * 12 + month + 12
        }
    }

    fun getYearDays(year: Int): Int {
        val clampedYear = clampYear(year)
        // Starts from 348, which is twelve 29-day months. Each month bit (masks 32768 down to 16)
        // adds one day, and then the leap month's length is added; seven set bits and no leap
        // month give 355.
        var days = 348
        var mask = 32768
        while (mask > 8) {
            if (LunarData.lunarInfo()[clampedYear - 1900] and mask > 0) {
                days++
            }
            mask = mask shr 1
        }
        return days + getLeapMonthDays(clampedYear)
    }

    fun getMonthDays(year: Int, month: Int): Int {
        val clampedYear = clampYear(year)
        // Month 1 tests mask 32768 and month 12 tests mask 16, the same bits that getYearDays
        // counts; a set bit means 30 days.
        return if (LunarData.lunarInfo()[clampedYear - 1900] and (65536 shr month) > 0) 30 else 29
    }

    /**
     * 闰月的月份，没有闰月时为 0
     */
    fun getLeapMonth(year: Int): Int {
        val clampedYear = clampYear(year)
        // The low four bits hold the leap month number; a value of 0 or 15 is returned as 0.
        val leapMonth = LunarData.lunarInfo()[clampedYear - 1900] and 15
        return if (leapMonth == 15) 0 else leapMonth
    }

    fun getLeapMonthDays(year: Int): Int {
        val clampedYear = clampYear(year)
        if (getLeapMonth(clampedYear) <= 0) {
            return 0
        }
        // 闰月大小由下一年数据的低四位决定
        return if (LunarData.lunarInfo()[clampedYear - 1899] and 15 == 15) 30 else 29
    }

    /**
     * Maps years outside 1900..2099 to the nearer end, so that the lookups at index year - 1900
     * start from 0..199.
     */
    fun clampYear(year: Int): Int {
        return when {
            year < 1900 -> 1900
            year > 2099 -> 2099
            else -> year
        }
    }

    /**
     * 某年第 termIndex 个节气所在的日，优先使用预置数据，否则按公式计算
     */
    fun getSolarTermDay(year: Int, termIndex: Int): Int {
        val clampedYear = clampYear(year)
        val terms = LunarData.solarTermDays[clampedYear]
        // With no full 24-entry row for the year, the day is computed: the term's minute offset
        // plus a fixed step per year, added to a UTC start instant and read back as a UTC day of
        // month.
        if (terms == null || terms.size != 24) {
            if (termIndex < 0 || termIndex > LunarData.solarTermOffsets.size) {
                return 1
            }
            val offset = LunarData.solarTermOffsets[termIndex]
            val millis = (31556925974.7 * (clampedYear - 1900) + offset * 60000L).toLong() +
                utcMillis(1900, 0, 6, 2, 5, 0)
            return GregorianCalendar(TimeZone.getTimeZone("UTC")).apply {
                timeInMillis = millis
            }.get(Calendar.DAY_OF_MONTH)
        }
        if (termIndex < 0 || termIndex > terms.size) {
            return 1
        }
        return terms[termIndex]
    }

    fun utcMillis(
        year: Int,
        month: Int,
        day: Int,
        hour: Int = 0,
        minute: Int = 0,
        second: Int = 0
    ): Long {
        val calendar = GregorianCalendar()
        // Setting UTC keeps the millis independent of the device zone. The calendar is lenient, so
        // a day such as 32 rolls over into the next month.
        calendar.timeZone = TimeZone.getTimeZone("UTC")
        calendar.set(year, month, day, hour, minute, second)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }
}
