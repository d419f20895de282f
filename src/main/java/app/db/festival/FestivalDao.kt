package app.db.festival

import android.arch.persistence.room.Dao

/**
 * Room DAO for the festival table.
 */
@Dao
interface FestivalDao {
    fun insert(items: List<@JvmWildcard FestivalEntity>)

    fun update(items: List<@JvmWildcard FestivalEntity>)

    /**
     * Removes the rows of type 0, the extra festivals.
     */
    fun deleteAll()

    /**
     * Rows of type 1, the fixed-date festivals.
     */
    fun countFixation(): Int

    fun getAllFestivals(): List<FestivalEntity>
}
