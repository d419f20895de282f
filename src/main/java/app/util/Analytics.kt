package app.util

/**
 * Reports an event; here that means telling its text to the user.
 */
object Analytics {
    fun report(text: String) {
        // Nothing leaves the device; every report shows as a toast.
        ToastHook.showToast(text)
    }
}
