/*
 * Supplies the date arithmetic for a month-paged calendar bounded to 1901 through 2099. BASE_DATE
 * plus a page index gives that page's month, and MONTH_SPAN counts pages up to the last month. The
 * week helpers work from a month's first day and a chosen week start (Sunday, Monday or Saturday)
 * to find how many week rows the month needs and where the first row begins. The other functions
 * normalize times to midnight, compare days, name weekdays and pack dates into the integer keys
 * used for festival lookup.
 */
package app.calendar.date

import java.util.Calendar

object CalendarUtils {
    val WEEK_NAMES     = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
    val WEEK_SHORT_NAMES = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
    val WEEK_CHAR_NAMES = arrayOf("日", "一", "二", "三", "四", "五", "六")

    val MAX_DATE: Calendar = Calendar.getInstance()
    val MIN_DATE: Calendar = Calendar.getInstance()
    val BASE_DATE: Calendar = Calendar.getInstance()
    /**
     * Fixed in init from February 1901 to December 2099: (2099 − 1901) × 12 + 11 − 1 = 2386.
     */
    val MONTH_SPAN: Int

    init {
        MAX_DATE.set(2099, Calendar.DECEMBER, 31, 23, 59, 59)
        MIN_DATE.set(1901, Calendar.JANUARY, 1, 0, 0, 0)
        BASE_DATE.set(1901, Calendar.FEBRUARY, 1)
        MONTH_SPAN = monthsBetween(BASE_DATE.timeInMillis, MAX_DATE.timeInMillis)
    }

    /**
     * Index 0 is February 1901 and index 12 is February 1902; cloning leaves the shared BASE_DATE
     * untouched.
     */
    fun getMonthCalendar(index: Int): Calendar {
        val calendar = BASE_DATE.clone() as Calendar
        calendar.add(Calendar.MONTH, index)
        return calendar
    }

    fun getFirstDayOfWeek(): Int = Calendar.SUNDAY

    fun isInRange(calendar: Calendar?): Boolean {
        return calendar != null && !calendar.before(CalendarUtils.MIN_DATE)
                && !calendar.after(CalendarUtils.MAX_DATE)
    }

    fun startOfDay(time: Long): Calendar {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar
    }

    fun monthsBetween(time1: Long, time2: Long): Int {
        return monthsBetween(startOfDay(time1), startOfDay(time2))
    }

    fun monthsBetween(from: Calendar?, to: Calendar?): Int {
        if (from == null || to == null) return 0
        // Counts month boundaries and ignores the day, so 31 January to 1 February gives 1.
        return (to[Calendar.YEAR] - from[Calendar.YEAR]) * 12 + to[Calendar.MONTH] - from[Calendar.MONTH]
    }

    /**
     * Moving to day 1 before adding months keeps the shift from spilling past a short month.
     */
    fun getMonthFirstDay(time: Long, offsetInMonth: Int = 0): Calendar {
        val calendar = startOfDay(time)
        calendar[Calendar.DAY_OF_MONTH] = 1
        calendar.add(Calendar.MONTH, offsetInMonth)
        return calendar
    }

    fun getWeekCount(time: Long, dayOfWeek: Int): Int {
        val firstDay = getMonthFirstDay(time)
        val maxDay = firstDay.getActualMaximum(Calendar.DAY_OF_MONTH)
        val firstDayWeek = firstDay[Calendar.DAY_OF_WEEK]

        // 当月第一周（可能不完整）的天数
        var diffValue = Calendar.SATURDAY + 1 - firstDayWeek
        // For a month starting on Wednesday the first row holds 4 days with a Sunday start, 5 with
        // a Monday start and 3 with a Saturday start; for Monday and Saturday a full first row
        // wraps to 0.
        if (dayOfWeek == Calendar.MONDAY) {
            diffValue++
            diffValue %= 7
        } else if (dayOfWeek == Calendar.SATURDAY) {
            diffValue--
            diffValue %= 7
        }
        val offset = if (diffValue > 0) 1 else 0
        val remainDay = maxDay - diffValue
        // Example, a 31-day month starting on Wednesday with a Sunday start: 4 leading days, so
        // remain is 27, and 3 full weeks + 1 leading row + 1 partial row = 5.
        return remainDay / 7 + offset + if (remainDay % 7 > 0) 1 else 0
    }

    fun getWeekStart(time: Long, dayOfWeek: Int): Calendar {
        val firstDay = getMonthFirstDay(time)
        val firstDayWeek = firstDay[Calendar.DAY_OF_WEEK]
        var diffValue = Calendar.SUNDAY - firstDayWeek
        if (dayOfWeek == Calendar.MONDAY) {
            diffValue = Calendar.MONDAY - firstDayWeek
        } else if (dayOfWeek == Calendar.SATURDAY) {
            diffValue = Calendar.SATURDAY - firstDayWeek
        }

        // Keeps the shift within −6..0 so the row starts on or before the 1st. For a month
        // starting on Wednesday this is −3 for Sunday, −2 for Monday and 3 − 7 = −4 for Saturday.
        if (diffValue > 0) {
            diffValue -= 7
        } else if (diffValue <= -7) {
            diffValue += 7
        }

        firstDay.add(Calendar.DAY_OF_MONTH, diffValue)
        return firstDay
    }

    fun getWeekdayName(calendar: Calendar, nameType: Int): String {
        val dayOfWeek = calendar[Calendar.DAY_OF_WEEK]
        return getWeekdayName(dayOfWeek, nameType)
    }

    fun getWeekdayName(dayOfWeek: Int, nameType: Int): String {
        var weekType = dayOfWeek
        // Values above 7 wrap, so 8 becomes Sunday; zero or negative input lands outside 1..7 and
        // yields an empty string.
        weekType = (weekType - 1) % 7 + 1
        return if (weekType in (Calendar.SUNDAY)..Calendar.SATURDAY) {
            when (nameType) {
                1 -> WEEK_CHAR_NAMES[weekType - 1]
                2 -> WEEK_SHORT_NAMES[weekType - 1]
                0 -> WEEK_NAMES[weekType - 1]
                else -> WEEK_NAMES[weekType - 1]
            }
        } else ""
    }


    fun isSameDay(calendar1: Calendar?, calendar2: Calendar?): Boolean {
        return (null != calendar1 && null != calendar2
                && calendar1[Calendar.YEAR] == calendar2[Calendar.YEAR]
                && calendar1[Calendar.MONTH] == calendar2[Calendar.MONTH]
                && calendar1[Calendar.DAY_OF_MONTH] == calendar2[Calendar.DAY_OF_MONTH])
    }

    fun isSameMonth(cal: Calendar, another: Calendar): Boolean {
        return cal[Calendar.YEAR] == another[Calendar.YEAR] && cal[Calendar.MONTH] == another[Calendar.MONTH]
    }

    // 由年月日拼出整型键；lunar 为 true 时返回固定值
    fun toDateKey(year: Int, month: Int, day: Int, lunar: Boolean = false): Int {
        return if (lunar) {
            10000 * 10000 * 2
        } else {
            year * 10000 + month * 100 + day + 10000 * 10000
        }
    }

    /**
     * MONTH is zero-based, so 5 January 2024 gives 2024×10000 + 0×100 + 5 + 100000000 = 120240005;
     * null gives 0.
     */
    fun getDateKey(calendar: Calendar?): Int {
        return if (calendar != null) {
            toDateKey(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DATE])
        } else {
            0
        }
    }
}
