package app.update

import c.d.a.d0.b_2
import java.io.Serializable

class VersionInfo : Serializable {
    @b_2("content")
    var updateDesc: String? = null

    @b_2("version_name")
    var versionName: String? = null

    @b_2("version_code")
    var versionCode: String? = null

    @b_2("force_update")
    var strategy = 0

    @b_2("url")
    var fileUrl: String? = null

    @b_2("md5")
    var fileMd5: String? = null

    @b_2("size")
    var fileSize: Int = 0

    @b_2("open")
    var enableState: Int = 0

    @b_2("update_flag")
    var updateFlag: Int = 0
}
