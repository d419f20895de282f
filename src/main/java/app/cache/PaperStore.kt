package app.cache

import app.core.AppConfig
import app.core.ignoreExceptionPrintStackTrace
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Serializable objects stored by key, one file each.
 */
object PaperStore {
    private fun file(key: String) = File(AppConfig.context.filesDir, "paper/$key")

    fun write(key: String, value: Serializable) {
        val target = file(key)
        target.parentFile?.mkdirs()
        // The value is written to a .tmp file and then renamed over the key's file, so a crash
        // mid-write leaves the old file whole.
        val temp = File(target.path + ".tmp")
        ObjectOutputStream(temp.outputStream()).use { it.writeObject(value) }
        temp.renameTo(target)
    }

    /**
     * The object stored under [key], or [defValue] when there is none or it can't be read.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> read(key: String, defValue: T): T {
        val source = file(key)
        if (!source.isFile) return defValue
        return try {
            // The cast is unchecked. A stored object of another type is returned as is and fails
            // only where the caller uses it as T.
            ObjectInputStream(source.inputStream()).use { it.readObject() as T }
        } catch (e: Exception) {
            ignoreExceptionPrintStackTrace(e)
            defValue
        }
    }
}
