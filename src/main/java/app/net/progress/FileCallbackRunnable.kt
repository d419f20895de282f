/*
 * Delivers the finished file to the dispatcher's listener when run, and does nothing without a
 * listener.
 */
package app.net.progress

import java.io.File

/**
 * 下载文件回调Runnable
 */
class FileCallbackRunnable(val dispatcher: CallbackDispatcher, val file: File) : Runnable {
    override fun run() {
        dispatcher.listener?.onComplete(file)
    }
}
