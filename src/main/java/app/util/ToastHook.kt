/*
 * Shows toasts through the application context, with showToastRes resolving its text first, and
 * shows a loading dialog that the caller must dismiss.
 */
package app.util

import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.widget.Toast
import app.core.AppConfig
import com.dordenia.common.widget.LoadingToast

/**
 * Short messages to the user, shown on the main thread from whichever thread asks.
 */
object ToastHook {
    fun showToast(text: CharSequence?) {
        val show = Runnable { Toast.makeText(AppConfig.context, text, Toast.LENGTH_SHORT).show() }
        // A Handler on the main looper posts the toast when the caller is on another thread, so
        // the toast appears later rather than at once.
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
    }

    fun showToastRes(resId: Int) {
        showToast(AppConfig.context.getString(resId))
    }

    /**
     * cancelable is set before show so that BaseDialogFragment applies it when the view is
     * created.
     */
    fun showLoadingToast(activity: FragmentActivity, message: String?): LoadingToast =
        LoadingToast().apply {
            this.message = message
            cancelable = false
            show(activity.supportFragmentManager, "loading_toast")
        }
}
