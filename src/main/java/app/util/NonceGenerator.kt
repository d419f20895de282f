package app.util

import java.security.SecureRandom

/**
 * Random letters and digits that make each signed request unique.
 */
object NonceGenerator {
    private const val CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    private val random = SecureRandom()

    /**
     * Each of the 62 symbols is drawn on its own. Length 16 gives about 95 bits of randomness.
     */
    fun generateNonce(length: Int): String = String(CharArray(length) { CHARS[random.nextInt(CHARS.length)] })
}
