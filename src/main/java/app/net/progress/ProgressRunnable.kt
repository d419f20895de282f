/*
 * Passes bytes done and total bytes to the listener's onProgress when run.
 */
package app.net.progress

/**
 * 自定义下载进度Runnable
 */
class ProgressRunnable(val dispatcher: CallbackDispatcher, val bytesDone: Long, val totalBytes: Long) : Runnable {
    override fun run() {
        dispatcher.listener?.onProgress(bytesDone, totalBytes)
    }
}
