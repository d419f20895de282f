/*
 * Whatever the result of the location-and-phone request, control moves on to
 * LocationPermissionHelper.checkAndRequestPermission, so granting, denying and failing all lead to
 * the same location check.
 */
package app.permission

import app.permission2.PermissionCallback

class ForceLocationPermissionListener(private val helper: LocationPermissionHelper) : PermissionCallback {

    override fun onGranted(permissions: Array<String>) {
        LocationPermissionHelper.checkAndRequestPermission(helper)
    }

    override fun onDenied(permissions: Array<String>) {
        LocationPermissionHelper.checkAndRequestPermission(helper)
    }

    override fun onFailed(permissions: Array<String>) {
        LocationPermissionHelper.checkAndRequestPermission(helper)
    }


}
