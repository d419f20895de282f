/*
 * Builds and serves the festival lookup. loadFestivals reads every festival from the database,
 * groups them into FestivalHolder objects keyed through CalendarUtils.toDateKey, and splits those
 * holders into lunar and solar SparseArrays. The two getters read these maps under a shared lock.
 * The remaining functions test date rules that a fixed day cannot express: lunar New Year's Eve,
 * the day before a given solar term in April, the Nth Sunday of May or June, and the fourth
 * Thursday of November.
 */
package app.calendar.festival

import android.util.SparseArray
import app.almanac.LunarCalendar
import app.almanac.LunarDate
import app.calendar.date.CalendarUtils
import app.db.festival.FestivalEntity
import com.dordenia.database.internal.AppDatabase
import app.core.AppConfig
import java.util.Calendar

object FestivalManager {
    /**
     * Returns null when nothing is stored under the key, including before loadFestivals has run.
     */
    fun getLunarFestival(dateValue: Int): FestivalHolder? {
        var result: FestivalHolder? = null
        synchronized(lock) {
            try {
                result = lunarFestivals.get(dateValue)
            } catch (e: Throwable) {
                if (AppConfig.debug) {
                    e.printStackTrace()
                }
            }
        }
        return result
    }

    fun getSolarFestival(dateValue: Int): FestivalHolder? {
        var result: FestivalHolder? = null
        synchronized(lock) {
            try {
                result = solarFestivals.get(dateValue)
            } catch (e: Throwable) {
                if (AppConfig.debug) {
                    e.printStackTrace()
                }
            }
        }
        return result
    }


    private val lunarFestivals = SparseArray<FestivalHolder>()
    private val solarFestivals = SparseArray<FestivalHolder>()

    val lock = Any()

    /**
     * Returns early only when both maps already hold entries and override is false. Otherwise the
     * maps are cleared first, so readers see no festivals during the database query, and the maps
     * stay empty if it returns none.
     */
    fun loadFestivals(override: Boolean) {
        if (!override && solarFestivals.size() > 0 && lunarFestivals.size() > 0) {
            return
        }

        clearFestivals()

        val allFestivals: List<FestivalEntity> = AppDatabase.instance().festivalDao().getAllFestivals()
        if (allFestivals.isEmpty()) {
            return
        }

        // Grouping happens outside the lock so the lock is held only while publishing. The
        // entity's month, date and lunar values are passed to toDateKey as its three positional
        // arguments. Entities with equal keys share one holder, which keeps the best two by
        // priority.
        val tmpDateFestivals = HashMap<Int, FestivalHolder?>()
        val iter = allFestivals.iterator()
        while (iter.hasNext()) {
            val item = iter.next()
            val dateValue = CalendarUtils.toDateKey(item.month, item.date, item.lunar)
            val festival = tmpDateFestivals[dateValue]
            if (festival != null) {
                festival.addFestival(item)
            } else {
                val newFestival = FestivalHolder()
                newFestival.addFestival(item)
                tmpDateFestivals[dateValue] = newFestival
            }
        }

        synchronized(lock) {
            for (mutableEntry in tmpDateFestivals) {
                // A holder goes to the lunar map only when its primary festival's lunar value is
                // 1; every other holder is stored as solar.
                val isLunar = mutableEntry.value?.primaryFestival?.lunar == 1
                if (isLunar) {
                    lunarFestivals.put(mutableEntry.key, mutableEntry.value)
                } else {
                    solarFestivals.put(mutableEntry.key, mutableEntry.value)
                }
            }
        }
    }

    fun clearFestivals() {
        synchronized(lock) {
            try {
                lunarFestivals.clear()
                solarFestivals.clear()
            } catch (e: Throwable) {
                if (AppConfig.debug) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun isNewYearEve(date: LunarDate): Boolean {
        // True only on the last day of lunar month 12, measured against LunarCalendar's month
        // length for that year, so day 29 counts only when that month has 29 days.
        if (date.month != 12) {
            return false
        }

        if (date.day == 29 || date.day == 30) {
            val monthDays = LunarCalendar.getMonthDays(date.year, date.month)
            if (date.day == monthDays) {
                return true
            }
        }

        return false
    }

    /**
     * 次日（四月内）的节气 id 是否为 10006
     */
    fun isBeforeQingMing(calendar: Calendar?): Boolean {
        if (calendar == null) {
            return false
        }

        // Works on a clone so the caller's calendar does not move; the following day must fall in
        // April.
        val tmpDate = calendar.clone() as Calendar
        tmpDate.add(Calendar.DATE, 1)
        if (tmpDate[Calendar.MONTH] != Calendar.APRIL) {
            return false
        }

        val nextSolarTerm = LunarCalendar.getSolarTermName(tmpDate)
        // The term name becomes an id through its position in SOLAR_TERMS, which indexes
        // SOLAR_TERM_IDS. A missing name or an out-of-range position gives −1, which never
        // matches.
        val nextSolarTermPosition: Int = if (nextSolarTerm != null) {
            LunarCalendar.SOLAR_TERMS.indexOf(nextSolarTerm)
        } else {
            -1
        }
        val solarTerm: Int =
            if (nextSolarTermPosition >= 0 && nextSolarTermPosition < LunarCalendar.SOLAR_TERM_IDS.size) {
                LunarCalendar.SOLAR_TERM_IDS[nextSolarTermPosition]
            } else {
                -1
            }
        return solarTerm == 10006
    }

    /**
     * 五、六月中某月的第 N 个星期日
     */
    fun isWeekdayOfMonth(
        calendar: Calendar?,
        targetMonth: Int,
        targetNth: Int
    ): Boolean {
        if (calendar == null) {
            return false
        }

        val currentMonth = calendar[Calendar.MONTH]
        // This check uses the given date's month, while targetMonth selects the month in which the
        // Sunday is computed.
        if (currentMonth != Calendar.MAY && currentMonth != Calendar.JUNE) {
            return false
        }

        val tempCalendar = Calendar.getInstance()
        tempCalendar.firstDayOfWeek = Calendar.SUNDAY
        tempCalendar[Calendar.YEAR] = calendar[Calendar.YEAR]
        tempCalendar[Calendar.MONTH] = targetMonth
        tempCalendar[Calendar.DATE] = 1

        val firstDayOfWeek = tempCalendar[Calendar.DAY_OF_WEEK]
        // With Sunday as the week start, the first Sunday is in week 2 unless the 1st is itself a
        // Sunday. Example: May 2024 starts on Wednesday, so the 2nd Sunday is in week 3, on 12
        // May.
        tempCalendar[Calendar.WEEK_OF_MONTH] =
            if (firstDayOfWeek != Calendar.SUNDAY) targetNth + 1 else targetNth
        tempCalendar[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY

        return CalendarUtils.isSameDay(tempCalendar, calendar)
    }

    /**
     * 感恩节
     */
    fun isThanksgiving(calendar: Calendar?): Boolean {
        if (calendar == null) {
            return false
        }

        val year = calendar[Calendar.YEAR]
        if (calendar[Calendar.MONTH] != Calendar.NOVEMBER || year < 1941) {
            return false
        }

        val tempCalendar = Calendar.getInstance()
        tempCalendar.firstDayOfWeek = Calendar.SUNDAY
        tempCalendar[Calendar.YEAR] = year
        tempCalendar[Calendar.MONTH] = Calendar.NOVEMBER
        tempCalendar[Calendar.DATE] = 1

        // If 1 November is a Friday or Saturday, the first Thursday is in week 2 and the fourth is
        // in week 5. November 2024 starts on Friday, which gives the 28th.
        tempCalendar[Calendar.WEEK_OF_MONTH] =
            if (tempCalendar[Calendar.DAY_OF_WEEK] > Calendar.THURSDAY) 5 else 4
        tempCalendar[Calendar.DAY_OF_WEEK] = Calendar.THURSDAY

        return CalendarUtils.isSameDay(tempCalendar, calendar)
    }
}
