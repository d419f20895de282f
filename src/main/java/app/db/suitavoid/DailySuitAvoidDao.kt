/*
 * Declares list-based insert and update, plus deleteAll and count, over daily_suit_avoid rows.
 */
package app.db.suitavoid

import android.arch.persistence.room.Dao

/**
 * Room DAO for daily_suit_avoid.
 */
@Dao
interface DailySuitAvoidDao {
    fun insert(items: List<@JvmWildcard DailySuitAvoid>)

    fun update(items: List<@JvmWildcard DailySuitAvoid>)

    fun deleteAll()

    fun count(): Int
}
