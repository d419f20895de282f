/*
 * Checks that running a UrlTask passes its URL to the given UrlHandler's handleUrl. It also checks
 * that an exception thrown by the handler does not escape run(), and that the exception's message
 * ends up in the log under the AdViewUtils.ADVIEW tag.
 */
package com.jalnotra.mraid.internal

import app.core.AppConfig
import com.jalnotra.utils.AdViewUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UrlTaskTest {
    @Test
    fun theUrlReachesItsHandlerAndAFailureIsSwallowed() {
        val handled = mutableListOf<String>()
        UrlTask(object : UrlHandler(AppConfig.context) {
            override fun handleUrl(url: String) {
                handled += url
            }
        }, "mraid://close").run()
        assertEquals(listOf("mraid://close"), handled)

        UrlTask(object : UrlHandler(AppConfig.context) {
            override fun handleUrl(url: String) = throw IllegalStateException("no handler for $url")
        }, "mraid://open").run()
        // ShadowLog keeps the log lines Robolectric captured, so the message is matched exactly,
        // with the URL filled in.
        assertTrue(ShadowLog.getLogsForTag(AdViewUtils.ADVIEW).any { it.msg == "no handler for mraid://open" })
    }
}
