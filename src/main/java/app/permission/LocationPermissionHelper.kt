/*
 * Runs a chain of permission requests for an activity and reports the end through
 * callback.onPermissionReady. requestPermissions asks for storage first. Once storage is granted,
 * the location and phone request follows, and any outcome of that request leads to
 * checkAndRequestPermission. That method either skips the location request during a cooldown after
 * a stored refusal, or asks again and lets RefusePermissionListener store a new refusal. If the
 * settings dialog is used, the activity must pass its results to onActivityResult so the chain
 * starts over.
 */
package app.permission

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import android.view.View
import app.cache.PrefsManager
import app.permission2.PermissionHelper
import app.resource.ImageLoader
import app.ui.click.DebouncedClickListener
import com.zalnevan.calendar.common.widget.CommonDialog
import com.qb.ad.sdk.R

class LocationPermissionHelper(val activity: FragmentActivity) {
    /**
     * Receives onPermissionReady at the end of the chain; every caller uses a safe call, so while
     * it is null the end of the chain passes without notice.
     */
    var callback: PermissionCallback? = null


    fun showSettingsDialog() {
        val dialog = CommonDialog()
        dialog.message = ImageLoader.getString(R.string.permission_storage_settings)
        dialog.cancelable = false
        dialog.cancelOnTouchOutside = false
        dialog.positiveListener = object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                dialog.dismissAllowingStateLoss()
                // The request code 12345 is the one onActivityResult matches to restart the
                // requests after the user returns from the app's system settings page.
                activity.startActivityForResult(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:${activity.packageName}")), 12345)
            }
        }
        dialog.show(activity.supportFragmentManager, "permission_go_setting")
    }

    /**
     * Starts the requests: storage first, then location and phone, then the location check.
     */
    fun requestPermissions() {
        PermissionHelper.requestPermissions(activity, PermissionHelper.storagePermissions, StoragePermissionListener(this))
    }

    /**
     * Back from the settings page opened by [showSettingsDialog]: the requests start over.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code is ignored, so results of unrelated activity requests do not
        // restart the chain.
        if (requestCode == 12345) {
            requestPermissions()
        }
    }

    companion object {


        @JvmStatic internal fun recordRefusalTime(helper: LocationPermissionHelper) {
            val lastRefuseTime = PrefsManager.getLong("last_refuse_location_permission_time_key", 0)
            // A refusal is stored when none is recorded or the last cooldown is over, so each
            // refusal after a cooldown starts a new one.
            if (lastRefuseTime <= 0 || System.currentTimeMillis() - lastRefuseTime > 432000000L) { // 还没有记录拒绝时间，或冷却期已过
                PrefsManager.putLong("last_refuse_location_permission_time_key", System.currentTimeMillis())
            }
        }

        @JvmStatic internal fun checkAndRequestPermission(helper: LocationPermissionHelper) {
            val lastRefuseTime = PrefsManager.getLong("last_refuse_location_permission_time_key", 0)
            // 432000000 ms is five days. A refusal stored four days ago returns here and tells the
            // caller to proceed without asking. One stored six days ago falls through to a new
            // request.
            if (lastRefuseTime > 0 && System.currentTimeMillis() - lastRefuseTime <= 432000000L) {
                helper.callback?.onPermissionReady()
                return
            }


            // RefusePermissionListener stores a refusal time on denial or failure and reports
            // ready in every case.
            PermissionHelper.requestPermissions(helper.activity, PermissionHelper.locationPermissions,
                    RefusePermissionListener(helper))

        }

    }

    interface PermissionCallback {
        /**
         * 准备完毕
         *
         * 权限请求结束，或者距上次拒绝授权还处于冷却期时回调
         *
         */
        fun onPermissionReady()
    }


}
