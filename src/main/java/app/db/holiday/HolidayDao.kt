package app.db.holiday

import android.arch.persistence.room.Dao

/**
 * Room DAO for the holiday table.
 */
@Dao
interface HolidayDao {
    fun insert(items: List<@JvmWildcard Holiday>)

    fun deleteByYear(year: Int)

    fun getHolidays(year: Int): List<Holiday>
}
