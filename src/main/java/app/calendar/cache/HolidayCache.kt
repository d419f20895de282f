package app.calendar.cache

import android.util.SparseArray
import com.dordenia.database.internal.AppDatabase
import java.util.HashMap

/**
 * 假期数据缓存
 */
class HolidayCache private constructor() {

    companion object {
        val instance = HolidayCache()
        val cache = SparseArray<HashMap<String, Int>>()
        /**
         * Zero-padded key with month used as passed, e.g. (7, 3, 9) gives "00070309".
         */
        fun formatDateKey(calYear: Int, calMonth: Int, calDate: Int): String {
            return String.format("%04d%02d%02d", calYear, calMonth, calDate)
        }

        /**
         * Holiday status of a date (1-based month) as the holiday table holds it, -1 when it has
         * none. A year's rows are read once and kept until an import clears the cache.
         */
        fun get(year: Int, month: Int, day: Int): Int {
            val statuses = synchronized(cache) {
                cache.get(year) ?: HashMap<String, Int>().also { map ->
                    for (holiday in AppDatabase.instance().holidayDao().getHolidays(year)) {
                        map[formatDateKey(holiday.year, holiday.month, holiday.date)] = holiday.status
                    }
                    cache.put(year, map)
                }
            }
            return statuses[formatDateKey(year, month, day)] ?: -1
        }
    }


}
