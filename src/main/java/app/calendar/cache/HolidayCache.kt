package app.calendar.cache

import android.util.SparseArray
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
    }


}
