/*
 * Routes the result of the storage request. If granted, it moves on to the location and phone
 * request, and every outcome of that request leads to the location check. If denied, it shows a
 * non-cancelable explanation dialog whose button retries storage. If the request fails, it opens
 * the dialog that sends the user to system settings.
 */
package app.permission

import app.permission2.PermissionCallback
import app.permission2.PermissionHelper
import app.resource.ImageLoader
import com.zalnevan.calendar.common.widget.CommonDialog
import com.qb.ad.sdk.R

class StoragePermissionListener(
        private val helper: LocationPermissionHelper) : PermissionCallback {

    override fun onGranted(permissions: Array<String>) {
        PermissionHelper.requestPermissions(helper.activity, PermissionHelper.locationPhonePermissions,
                ForceLocationPermissionListener(helper))
    }

    override fun onDenied(permissions: Array<String>) {
        // 显示权限解释讯息
        val dialog = CommonDialog()

        dialog.message = ImageLoader.getString(R.string.permission_storage_explain)
        dialog.cancelable = false
        dialog.cancelOnTouchOutside = false
        dialog.positiveListener = SettingsClickListener(helper, dialog)
        dialog.show(helper.activity.supportFragmentManager, "permission_explain")
    }

    override fun onFailed(permissions: Array<String>) {
        // 显示前往设置的Dialog
        helper.showSettingsDialog()
    }


}
