package app.permission2

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat

/**
 * Asks for a group of permissions through the support library and reports the outcome.
 */
object PermissionHelper {
    /** Shared storage needs a grant only before Android 13; from 13 on there is none to ask. */
    val storagePermissions: Array<String> = if (Build.VERSION.SDK_INT < 33) {
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    } else {
        emptyArray()
    }
    val locationPermissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    val locationPhonePermissions = locationPermissions + Manifest.permission.READ_PHONE_STATE

    fun requestPermissions(activity: FragmentActivity, permissions: Array<String>, callback: PermissionCallback) {
        // An empty group passes all() at once. So from Android 13, storagePermissions reports
        // granted without any dialog.
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            callback.onGranted(permissions)
            return
        }
        val request = RequestFragment()
        request.permissions = permissions
        request.callback = callback
        // commitAllowingStateLoss lets the request start even after the activity saved its state,
        // instead of throwing.
        activity.supportFragmentManager.beginTransaction().add(request, "permission_request").commitAllowingStateLoss()
    }

    /** A fragment without a view that makes the request and receives its result. */
    class RequestFragment : Fragment() {
        /**
         * Set before the fragment is added. They are not kept in saved state, so a recreated
         * fragment has these defaults.
         */
        var permissions: Array<String> = emptyArray()
        var callback: PermissionCallback? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // 1 is the only request code this fragment sends, so the result does not check it.
            requestPermissions(permissions, 1)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            // Removed first, so each fragment handles only one result.
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            // A permission without a matching grant result counts as denied.
            val denied = permissions.filterIndexed { index, _ -> grantResults.getOrNull(index) != PackageManager.PERMISSION_GRANTED }
            when {
                // An interrupted request comes back empty: nothing was granted.
                grantResults.isEmpty() -> callback?.onDenied(this.permissions)
                denied.isEmpty() -> callback?.onGranted(permissions)
                // The rationale check is false once the system stops asking. One such permission
                // makes the whole denied list a failure.
                denied.any { !shouldShowRequestPermissionRationale(it) } -> callback?.onFailed(denied.toTypedArray())
                else -> callback?.onDenied(denied.toTypedArray())
            }
        }
    }
}
