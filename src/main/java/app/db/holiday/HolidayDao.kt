package app.db.holiday

import android.arch.persistence.room.Dao

/**
 * Room DAO for the holiday table; it declares no queries.
 */
@Dao
interface HolidayDao {



}
