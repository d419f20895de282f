/*
 * Room entity for the hour_suit_avoid table: one row for each (jx, gz) pair, holding the nullable
 * yi and ji texts.
 */
package calendar.yiji

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import app.calendar.base.BaseEntity

/**
 * The composite key keeps each jx and gz pair unique, and HourSuitAvoidDao.find looks rows up by
 * that pair.
 */
@Entity(tableName = "hour_suit_avoid", primaryKeys = arrayOf("jx", "gz"))
data class HourSuitAvoid(@ColumnInfo(name = "jx")
                            val jx: Int,
                         @ColumnInfo(name = "gz")
                            val gz: Int,
                         @ColumnInfo(name = "yi")
                            val yi: String?,
                         @ColumnInfo(name = "ji")
                            val ji: String?) : BaseEntity() {

    override fun toString(): String {
        return "HourYiJi(jx=$jx, gz=$gz, yi=$yi, ji=$ji)"
    }
}
