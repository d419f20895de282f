/*
 * Room entity for daily_suit_avoid rows, keyed by the pair jx and gz, each holding yi and ji
 * texts. getYi and getJi turn those texts into display strings, and equals and hashCode compare
 * all four columns.
 */
package app.db.suitavoid

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import app.calendar.base.BaseEntity

/**
 * CREATE TABLE if not exists `daily_suit_avoid`(jx int,gz int,yi text,ji text,PRIMARY KEY (jx,gz));
 */
@Entity(
    tableName = "daily_suit_avoid",
    primaryKeys = ["jx", "gz"]
)
class DailySuitAvoid(

    @JvmField
    @ColumnInfo(name = "jx")
    val jx: Int,

    @JvmField
    @ColumnInfo(name = "gz")
    val gz: Int,

    @ColumnInfo(name = "yi")
    @JvmField
    val yi: String?,

    @ColumnInfo(name = "ji")
    @JvmField
    val ji: String?,

    ) : BaseEntity() {

    /**
     * A null or empty ji gives "无"; otherwise each dot becomes a space, so "a.b.c" reads "a b c".
     */
    fun getJi(): String? {
        if (ji.isNullOrEmpty()) {
            return "无"
        }
        return ji.replace(".", " ")
    }

    fun getYi(): String? {
        if (yi.isNullOrEmpty()) {
            return "无"
        }
        return yi.replace(".", " ")
    }

    override fun toString(): String {
        return "DailyYiJi(jx=$jx, gz=$gz, yi=$yi, ji=$ji)"
    }

    /**
     * Equality needs the same key pair and the same texts, matching the fields hashCode mixes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DailySuitAvoid) return false

        if (jx != other.jx) return false
        if (gz != other.gz) return false
        if (yi != other.yi) return false
        if (ji != other.ji) return false
        return true
    }

    override fun hashCode(): Int {
        var result = jx
        result = 31 * result + gz
        result = 31 * result + (yi?.hashCode() ?: 0)
        result = 31 * result + (ji?.hashCode() ?: 0)
        return result
    }

}
