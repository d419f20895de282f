/*
 * Calls the listener's onStart when run, if a listener is set.
 */
package app.net.progress

/**
 * 开始下载 Runnable
 */
class StartRunnable(val dispatcher: CallbackDispatcher) : Runnable {
    override fun run() {
        dispatcher.listener?.onStart()
    }
}
