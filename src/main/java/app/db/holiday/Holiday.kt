/*
 * Room entity for one day in the holiday table: a year, month and date with a status, plus the
 * source of the data. HolidayCache reads these rows per year and maps each date to its status.
 */
package app.db.holiday

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import app.calendar.base.BaseEntity

/**
 * 假期信息实体类
 *
 * CREATE TABLE if not exists `holiday`(_id integer,year int,month int,date int,status int,fromWhere text,PRIMARY KEY(_id));
 */
@Entity(
    tableName = "holiday"
)
/**
 * _id defaults to 0 so that, with autoGenerate, Room assigns a fresh key on insert; fromWhere
 * defaults to "cn" when not given.
 */
class Holiday(

    @PrimaryKey(autoGenerate = true)
    @JvmField
    @ColumnInfo(name = "_id")
    val _id: Int = 0,

    @JvmField
    @ColumnInfo(name = "year")
    val year: Int, //年

    @JvmField
    @ColumnInfo(name = "month")
    val month: Int, //月

    @JvmField
    @ColumnInfo(name = "date")
    val date: Int, //日

    @JvmField
    @ColumnInfo(name = "status")
    val status: Int, //状态

    @JvmField
    @ColumnInfo(name = "fromWhere")
    var fromWhere: String? = "cn" //数据来源

) : BaseEntity() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Holiday) return false

        // _id takes part, so a parsed row still holding 0 never equals the same date read back
        // with its assigned key.
        if (_id != other._id) return false
        if (year != other.year) return false
        if (month != other.month) return false
        if (date != other.date) return false
        if (status != other.status) return false
        if (fromWhere != other.fromWhere) return false

        return true
    }

    override fun hashCode(): Int {
        var result = _id
        result = 31 * result + year
        result = 31 * result + month
        result = 31 * result + date
        result = 31 * result + status
        result = 31 * result + (fromWhere?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Holiday(_id=$_id, year=$year, month=$month, date=$date, status=$status, fromWhere=$fromWhere)"
    }

}
