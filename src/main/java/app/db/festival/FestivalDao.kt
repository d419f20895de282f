package app.db.festival

import android.arch.persistence.room.Dao

/**
 * Room DAO for the festival table; it declares no queries.
 */
@Dao
interface FestivalDao {



}
