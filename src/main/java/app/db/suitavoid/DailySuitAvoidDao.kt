package app.db.suitavoid

import android.arch.persistence.room.Dao

/**
 * Room DAO for daily_suit_avoid; it declares no queries.
 */
@Dao
interface DailySuitAvoidDao {



}
