/*
 * Tests two MraidView helpers on Robolectric: ExpandContentTask, which fetches a URL and shows its
 * body in a new WebView, and SnapshotCheckTask, which reports a blank rendering of a WebView. Each
 * test hosts the view at 200 by 200 in an activity, with a listener that records callbacks in
 * events. Tasks run on a background thread that the test joins before idling the main looper, so
 * the UI work they post finishes before the asserts.
 */
package com.jalnotra.mraid

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.net.ServerRule
import app.net.idleMain
import com.jalnotra.mraid.listener.MraidListener
import com.jalnotra.utils.AdViewUtils
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/**
 * NATIVE graphics give Bitmap and Canvas real pixels, which the blank check reads.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MraidHelpersTest {
    @get:Rule
    val rule = ServerRule()

    private val events = mutableListOf<String>()

    /**
     * Builds the activity, attaches the view and idles so layout and the first WebView are ready.
     */
    private fun mraidView(): MraidView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return MraidView(activity).also {
            it.listener = object : MraidListener {
                override fun loadDataError(errorCode: Int) {
                    events += "error $errorCode"
                }

                override fun mraidViewExpand(mraidView: MraidView) {
                    events += "expand"
                }

                override fun mraidViewLoaded(mraidView: MraidView) {
                    events += "loaded"
                }

                override fun onShouldIntercept(url: String): WebResourceResponse? = null

                override fun onShouldOverride(url: String) {}
            }
            activity.setContentView(it, ViewGroup.LayoutParams(200, 200))
            idleMain()
        }
    }

    /** The task downloads off the main thread, as it is meant to run. */
    private fun expand(view: MraidView, url: String) {
        Thread(ExpandContentTask(view, url)).apply { start(); join() }
        idleMain()
    }

    @Test
    fun expandedContentShowsInANewWebView() {
        val view = mraidView()
        // The WebView shown before expanding, kept to prove a new one replaces it.
        val first = view.currentWebView
        rule.server.enqueue(MockResponse().setBody("<p>expanded</p>"))
        expand(view, rule.server.url("/part2").toString())
        assertTrue(view.webViewReady)
        assertTrue(view.currentWebView === view.webView && view.webView !== first)
        // The body is loaded as data with a base URL, and the listener sees one expand.
        assertEquals("<p>expanded</p>", shadowOf(view.webView).lastLoadDataWithBaseURL.data)
        assertEquals(listOf("expand"), events)

        // An empty body changes nothing: the same WebView stays, no second expand is reported, and
        // a line ending with the URL is logged under the ADVIEW tag.
        rule.server.enqueue(MockResponse().setBody(""))
        val url = rule.server.url("/empty").toString()
        val shown = view.webView
        expand(view, url)
        assertTrue(view.webView === shown)
        assertEquals(listOf("expand"), events)
        assertTrue(ShadowLog.getLogsForTag(AdViewUtils.ADVIEW).any { it.msg.endsWith(url) })
    }

    /**
     * Set on each drawing-cache read of the WebView from rendering(): true when that read ran on
     * the main looper.
     */
    private var drawnOnMain = false

    /** A shown WebView whose rendering is [picture]; Robolectric's own WebView draws nothing. */
    private fun rendering(view: MraidView, picture: Bitmap) = object : WebView(view.context) {
        // Reports itself as shown, and its drawing cache is always the given bitmap.
        override fun isShown() = true

        @Deprecated("as in View")
        override fun getDrawingCache(autoScale: Boolean) = picture.also { drawnOnMain = Looper.myLooper() == Looper.getMainLooper() }
    }

    @Test
    fun aBlankRenderingIsReportedAndContentIsNot() {
        val view = mraidView()
        // An all-white bitmap is the blank case, reported to the listener as error 2.
        val blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // The timer's thread hands the snapshot to the UI thread.
        Thread(SnapshotCheckTask(MraidView.ScreenChecker(view), rendering(view, blank))).apply { start(); join() }
        idleMain()
        // The drawing cache was read on the main thread, not on the task's thread.
        assertTrue(drawnOnMain)
        assertEquals(listOf("error 2"), events)

        // A red square on white counts as content.
        val content = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            Canvas(this).drawRect(40f, 40f, 160f, 160f, Paint().apply { color = Color.RED })
        }
        // Run on the test thread; neither this run nor the one with a null WebView adds an event.
        SnapshotCheckTask(MraidView.ScreenChecker(view), rendering(view, content)).run()
        SnapshotCheckTask(MraidView.ScreenChecker(view), null).run()
        assertEquals(listOf("error 2"), events)
    }
}
