/*
 * Runs download listener callbacks on the thread of the given Handler. With a null handler or
 * listener, posted errors are silently dropped.
 */
package app.net.progress

import android.os.Handler

/**
 * 通过Handler调度回调
 */
class CallbackDispatcher(val handler: Handler?, val listener: DownloadListener?) {

    var lastProgressTime = 0L

    fun postError(msg: String?) {
        handler?.post(
            ErrorMessageRunnable(msg)
        )
    }

    //异常Runnable
    inner class ErrorMessageRunnable(val message: String?) : Runnable {
        override fun run() {
            listener?.onError(message)
        }
    }

}
