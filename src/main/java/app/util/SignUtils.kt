package app.util

import java.io.File
import java.security.MessageDigest

/**
 * MD5 digests as lower-case hex.
 */
object SignUtils {
    /**
     * Kotlin's toByteArray uses UTF-8, so the digest does not depend on the device charset.
     */
    fun md5(text: String): String = hex(MessageDigest.getInstance("MD5").digest(text.toByteArray()))

    /**
     * Digest of a file's content, null when it can't be read.
     */
    fun fileMd5(path: String): String? = try {
        val digest = MessageDigest.getInstance("MD5")
        File(path).inputStream().use { input ->
            val buffer = ByteArray(8 * 1024)
            // Reads 8 KB at a time, so a large file is never held in memory.
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        hex(digest.digest())
    } catch (e: Exception) {
        null
    }

    /**
     * %02x keeps leading zeros, so byte 0x0a prints as 0a and every digest is 32 characters.
     */
    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
}
