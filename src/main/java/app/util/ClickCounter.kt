package app.util

/**
 * Counts quick taps on the About page's hidden switches.
 */
object ClickCounter {
    /**
     * Plain fields with no locking: read and write them from the main thread only.
     */
    var lastClickTime = 0L
    var clickCount = 0
}
