package app.operation.item

import com.google.gson.annotations.SerializedName

/**
 *  具有有效期的Item
 */
class TimedItem : OperationItem() {

    /**
     *开始时间
     */
    @SerializedName("start")
    var start: Long = 0

    /**
     * 结束时间
     */
    @SerializedName("end")
    var end: Long = 0
}
