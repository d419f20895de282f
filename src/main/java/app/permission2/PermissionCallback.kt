package app.permission2

/**
 * The outcome of one permission request.
 */
interface PermissionCallback {
    /**
     * Called with the whole requested group when every permission is held or granted.
     */
    fun onGranted(permissions: Array<String>)

    fun onDenied(permissions: Array<String>)

    /**
     * Denied for good: the system no longer asks the user.
     */
    fun onFailed(permissions: Array<String>)
}
