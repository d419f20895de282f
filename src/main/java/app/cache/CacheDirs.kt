package app.cache

import android.content.Context
import java.io.File

/**
 * The app's private folders; null when one can't be made.
 */
object CacheDirs {
    /**
     * An existing folder is reused. A failed mkdirs gives null.
     */
    fun getUpdateDir(context: Context): File? = File(context.filesDir, "update").takeIf { it.isDirectory || it.mkdirs() }

    fun getCacheDir(context: Context): File? = context.cacheDir
}
