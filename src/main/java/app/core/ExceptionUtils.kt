package app.core

/**
 * Runs [block] and gives its result, or null when it throws.
 */
inline fun <T> ignoreExceptionExecute(block: () -> T): T? = try {
    // Catches every Throwable, Errors included. A null result can also mean the block itself
    // returned null.
    block()
} catch (e: Throwable) {
    ignoreExceptionPrintStackTrace(e)
    null
}

/**
 * Prints an ignored error in debug builds only.
 */
fun ignoreExceptionPrintStackTrace(e: Throwable) {
    if (AppConfig.debug) e.printStackTrace()
}
