package app.resource

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.core.AppConfig

/**
 * Reads the app's resources: strings, bitmaps, dimensions and raw files.
 */
object ImageLoader {
    fun getString(resId: Int): String = AppConfig.context.getString(resId)

    /**
     * decodeResource gives null for a resource that cannot be decoded as a bitmap.
     */
    fun getBitmap(resId: Int): Bitmap? = BitmapFactory.decodeResource(AppConfig.context.resources, resId)

    /**
     * The value is already in pixels for this screen's density and may be fractional.
     */
    fun getDimension(resId: Int): Float = AppConfig.context.resources.getDimension(resId)

    /**
     * Id of the raw resource with this name, 0 when there is none.
     */
    fun resIdOf(name: String): Int =
        AppConfig.context.resources.getIdentifier(name, "raw", AppConfig.context.packageName)

    /**
     * The text of a raw resource, null when it can't be read.
     */
    fun readText(context: Context, resId: Int): String? = try {
        // The whole resource is read into memory and decoded as UTF-8, whatever the device's
        // default charset.
        context.resources.openRawResource(resId).use { it.readBytes().toString(Charsets.UTF_8) }
    } catch (e: Exception) {
        if (AppConfig.debug) e.printStackTrace()
        null
    }
}
