/*
 * Room entity for one festival row, keyed by festivalId. Each row holds a month and date, a lunar
 * flag, names, a year window, a priority, a source, a description, a link and a type. isAvailable
 * checks the year window. equals, hashCode and toString cover every column, so two rows match only
 * when all thirteen values agree.
 */
package app.db.festival

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import app.calendar.base.BaseEntity

/**
 * 节假日实体类
 */
@Entity(
    tableName = "festival"
)
class FestivalEntity(

    @PrimaryKey
    @JvmField
    @ColumnInfo(name = "festivalId")
    val festivalId: String, //节假日ID

    @JvmField
    @ColumnInfo(name = "month")
    val month: Int, //月

    @JvmField
    @ColumnInfo(name = "date")
    val date: Int, //日

    @JvmField
    @ColumnInfo(name = "lunar")
    var lunar: Int, //是否是农历

    @JvmField
    @ColumnInfo(name = "name")
    val name: String?, //节假日名称

    @JvmField
    @ColumnInfo(name = "shortName")
    val shortName: String?, //节假日名称简称

    @JvmField
    @ColumnInfo(name = "startYear")
    var startYear: Int, //开始年

    @JvmField
    @ColumnInfo(name = "endYear")
    var endYear: Int, //结束年

    @JvmField
    @ColumnInfo(name = "priority")
    var priority: Int, //优先级

    @JvmField
    @ColumnInfo(name = "fromWhere")
    val fromWhere: String?, //数据来源

    @JvmField
    @ColumnInfo(name = "desc")
    val desc: String?, //描述

    @JvmField
    @ColumnInfo(name = "url")
    val url: String?, //节日的链接

    @JvmField
    @ColumnInfo(name = "type")
    var type: Int //节假日类型


) : BaseEntity() {

    /**
     * Both bounds are inclusive and 0 leaves a side open: startYear 2000 with endYear 0 accepts
     * 2024 but rejects 1999, and 0 with 0 accepts every year.
     */
    fun isAvailable(year: Int): Boolean {
        return (startYear == 0 || startYear <= year) && (endYear == 0 || endYear >= year)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FestivalEntity) return false

        // Every column is compared, not festivalId alone, so an updated row with the same ID is
        // unequal to its old copy.
        if (festivalId != other.festivalId) return false
        if (month != other.month) return false
        if (date != other.date) return false
        if (lunar != other.lunar) return false
        if (name != other.name) return false
        if (shortName != other.shortName) return false
        if (startYear != other.startYear) return false
        if (endYear != other.endYear) return false
        if (priority != other.priority) return false
        if (fromWhere != other.fromWhere) return false
        if (desc != other.desc) return false
        if (url != other.url) return false
        if (type != other.type) return false

        return true
    }

    /**
     * Builds the hash from the same columns in the same order as equals, with each null string
     * adding 0. Because lunar, startYear, endYear, priority and type are var, changing one while
     * the object is a HashMap key or HashSet member leaves it under the old hash.
     */
    override fun hashCode(): Int {
        var result = festivalId.hashCode()
        result = 31 * result + month
        result = 31 * result + date
        result = 31 * result + lunar
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (shortName?.hashCode() ?: 0)
        result = 31 * result + startYear
        result = 31 * result + endYear
        result = 31 * result + priority
        result = 31 * result + (fromWhere?.hashCode() ?: 0)
        result = 31 * result + (desc?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + type
        return result
    }

    override fun toString(): String {
        return "Festival(festivalId=$festivalId, month=$month, date=$date, lunar=$lunar, name=$name, shortName=$shortName, startYear=$startYear, endYear=$endYear, priority=$priority, fromWhere=$fromWhere, desc=$desc, url=$url, type=$type)"
    }

}
