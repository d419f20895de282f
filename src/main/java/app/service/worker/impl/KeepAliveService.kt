package app.service.worker.impl

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * The service ServiceLauncher keeps running. Its command comes under the launcher's extra key, the
 * kind of value telling which: a channel (text) starts it, a flag switches it to or from the
 * background, and 2 stops it.
 */
class KeepAliveService : Service() {
    var channel: String? = null
    var background = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Untyped get, so one key can carry a String, a Boolean or an Int command.
        @Suppress("DEPRECATION")
        when (val command = intent?.extras?.get("")) {
            is String -> channel = command
            is Boolean -> background = command
            // Only the Int 2 stops the service. Any other value, or no extras, is ignored.
            2 -> stopSelf()
        }
        // START_STICKY has the system restart the service after it is killed, with a null intent,
        // so the fields keep their defaults.
        return START_STICKY
    }
}
