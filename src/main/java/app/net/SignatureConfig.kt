package app.net

/**
 * Signing key of each API host. None is configured: a host without one signs with an empty key.
 */
object SignatureConfig {
    /**
     * Every lookup in this empty map misses.
     */
    val secrets: Map<String, String> = emptyMap()
}
