package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.support.v4.content.FileProvider
import app.core.AppConfig
import app.core.ignoreExceptionPrintStackTrace
import java.io.File

/**
 * The app's package and what it can open.
 */
object PackageUtils {
    /**
     * The running app's own package info, null when it can't be read.
     */
    fun getForegroundPackageInfo(context: Context): PackageInfo? = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: Exception) {
        // Any failure, such as NameNotFoundException, gives null.
        null
    }

    /**
     * Starts the intent; false when no screen takes it.
     */
    fun startActivitySafely(context: Context?, intent: Intent): Boolean {
        if (context == null) return false
        // A non-Activity context has no task to start in, so NEW_TASK is added. This changes the
        // caller's intent object.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            ignoreExceptionPrintStackTrace(e)
            false
        }
    }

    /**
     * Hands a downloaded apk to the system installer through the app's FileProvider.
     */
    fun installApk(context: Context, file: File): Boolean {
        // The authority must match the provider declared in the manifest. A file outside its paths
        // throws IllegalArgumentException here, before the guarded start.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The read grant lets the installer open the content uri.
        return startActivitySafely(context, intent)
    }

    /**
     * Whether some app on the device opens this deep link.
     */
    fun canOpen(link: String?): Boolean = !link.isNullOrEmpty() &&
        Intent(Intent.ACTION_VIEW, Uri.parse(link)).resolveActivity(AppConfig.context.packageManager) != null

    /**
     * A null or empty link opens nothing and gives false.
     */
    fun open(context: Context, link: String?): Boolean =
        !link.isNullOrEmpty() && startActivitySafely(context, Intent(Intent.ACTION_VIEW, Uri.parse(link)))

    /**
     * A link that is not a web page (tel:, market:, an app's own scheme) and belongs to another app.
     */
    fun isExternalUrl(url: String?): Boolean {
        // A string without a scheme, such as a bare path, gives false.
        val scheme = url?.let { Uri.parse(it).scheme?.lowercase() } ?: return false
        return scheme != "http" && scheme != "https" && scheme != "about" && scheme != "data"
    }
}
