/*
 * Gson-mapped root of the operations config. It holds an ads section of AdItem entries and a tools
 * section of TimedItem entries, each section with its own version string.
 */
package app.operation

import app.operation.item.AdItem
import app.operation.item.TimedItem
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class OperationConfig : Serializable {

    /**
     * 广告配置
     */
    @SerializedName("ads")
    var operatorAdvers: AdConfig? = null

    class AdConfig : Serializable {
        @SerializedName("version")
        var version: String? = null

        @SerializedName("operations")
        var operations: List<AdItem>? = null
    }

    /**
     * Tool配置
     */
    @SerializedName("tools")
    var operatorTools: ToolConfig? = null

    class ToolConfig : Serializable {
        @SerializedName("version")
        var version: String? = null

        @SerializedName("operations")
        var operations: List<TimedItem>? = null
    }

}
