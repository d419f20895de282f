/*
 * Ends the location request: every outcome reports onPermissionReady, and a denial or failure
 * first stores a refusal time, starting the cooldown that checkAndRequestPermission honors.
 */
package app.permission

import app.permission2.PermissionCallback

class RefusePermissionListener(val helper: LocationPermissionHelper): PermissionCallback {

    override fun onGranted(permissions: Array<String>) {
        helper.callback?.onPermissionReady()
    }

    override fun onDenied(permissions: Array<String>) {
        LocationPermissionHelper.recordRefusalTime(helper)
        helper.callback?.onPermissionReady()
    }

    override fun onFailed(permissions: Array<String>) {
        LocationPermissionHelper.recordRefusalTime(helper)
        helper.callback?.onPermissionReady()
    }


}
