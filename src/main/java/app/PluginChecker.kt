package app

import android.content.Context
import android.content.Intent

/**
 * Whether this install can run the keep-alive service.
 */
object PluginChecker {
    private const val SERVICE = "app.service.worker.impl.KeepAliveService"

    /** The service class loads and the app declares it. */
    @JvmStatic
    fun isSupported(context: Context, classLoader: ClassLoader): Boolean = try {
        // The class is loaded through the given loader, so a loader without it reports false
        // instead of throwing.
        val service = classLoader.loadClass(SERVICE)
        // resolveService gives null when the manifest does not declare the service.
        context.packageManager.resolveService(Intent(context, service), 0) != null
    } catch (e: ClassNotFoundException) {
        false
    }
}
