package calendar.yiji

import android.arch.persistence.room.Dao

/**
 * Room DAO for the hour_suit_avoid table.
 */
@Dao
interface HourSuitAvoidDao {
    fun insert(items: List<@JvmWildcard HourSuitAvoid>)

    fun update(items: List<@JvmWildcard HourSuitAvoid>)

    fun deleteAll()

    fun count(): Int

    /**
     * The 宜忌 of hour [jx] on a day whose stem-branch is [gz].
     */
    fun find(jx: Int, gz: Int): HourSuitAvoid?
}
