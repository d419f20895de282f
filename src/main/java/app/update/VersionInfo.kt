/*
 * Gson model of the upgrade check reply, with each field mapped to a JSON key.
 */
package app.update

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VersionInfo : Serializable {
    @SerializedName("content")
    var updateDesc: String? = null

    @SerializedName("version_name")
    var versionName: String? = null

    /**
     * Sent as a string; HomePresenter parses it to an Int before comparing it with the installed
     * version code.
     */
    @SerializedName("version_code")
    var versionCode: String? = null

    @SerializedName("force_update")
    var strategy = 0

    @SerializedName("url")
    var fileUrl: String? = null

    @SerializedName("md5")
    var fileMd5: String? = null

    @SerializedName("size")
    var fileSize: Int = 0

    /**
     * This field and updateFlag must both be 1, along with a non-empty url, for HomePresenter to
     * offer the update.
     */
    @SerializedName("open")
    var enableState: Int = 0

    @SerializedName("update_flag")
    var updateFlag: Int = 0
}
