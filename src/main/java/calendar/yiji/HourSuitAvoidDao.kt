package calendar.yiji

import android.arch.persistence.room.Dao

/**
 * Room DAO for the hour_suit_avoid table; it declares no queries.
 */
@Dao
interface HourSuitAvoidDao
