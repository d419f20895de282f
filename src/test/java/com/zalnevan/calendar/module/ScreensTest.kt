/*
 * Robolectric tests for the web page and about screens and for the update flow. openWeb starts
 * WebViewActivity the way the app does and builds it from the recorded intent, and network()
 * switches the shadow connectivity on or off. Update tests queue answers through the ServerRule
 * field: offerUpdate queues the check-upgrade answer, and confirmUpdate then queues the package
 * body. A finished download is expected as a file named by its md5 in CacheDirs.getUpdateDir.
 */
package com.zalnevan.calendar.module

import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import app.cache.CacheDirs
import app.cache.PrefsManager
import app.core.AppConfig
import app.net.ServerRule
import app.net.idleMain
import app.update.HomePresenter
import app.update.UpdateStatus
import app.util.SignUtils
import com.zalnevan.calendar.R
import com.zalnevan.calendar.module.about.AboutActivity
import com.zalnevan.calendar.module.web.WebViewActivity
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * Cast to Application so shadowOf can read the activities the pages start.
     */
    private val app get() = AppConfig.context as Application

    /** Starts the page as the app does, through WebViewActivity.start. */
    private fun openWeb(title: String?, url: String?, rawResId: Int): WebViewActivity {
        // start records its intent in the shadow application, and building the activity from that
        // same intent means the page reads the extras exactly as start wrote them; tests pass 0
        // for rawResId when they load a url.
        WebViewActivity.start(app, title, url, rawResId)
        return Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun WebViewActivity.web() = find<WebView>(R.id.webview_webview)

    private fun View.visible() = visibility == View.VISIBLE

    /**
     * Looked up lazily, once per test instance.
     */
    private val connectivity by lazy { app.getSystemService(ConnectivityManager::class.java)!! }

    /**
     * Holds the active network as it was before any test changed it.
     */
    @Suppress("DEPRECATION")
    private val defaultNetwork by lazy { connectivity.activeNetworkInfo }

    @Suppress("DEPRECATION")
    private fun network(on: Boolean) {
        // Touching defaultNetwork first captures the real network before it can be replaced.
        // Without this, a first call of network(false) would make the lazy value capture null, and
        // network(true) could not restore the network.
        defaultNetwork
        shadowOf(connectivity).setActiveNetworkInfo(if (on) defaultNetwork else null)
    }

    /**
     * The !! makes a missing view fail at once.
     */
    private fun <T : View> android.app.Activity.find(id: Int): T = findViewById<T>(id)!!

    @Test
    fun webPageLoadsWithProgressAndTitle() {
        // A url page is expected to start loading at once and to show its loading view and the
        // given title.
        val page = openWeb("黄历", "http://example.com/a", 0)
        assertEquals("http://example.com/a", shadowOf(page.web()).lastLoadedUrl)
        assertTrue(page.find<View>(R.id.webview_data_loading).visible())
        assertEquals("黄历", page.find<TextView>(R.id.webview_title_view).text)

        val client = shadowOf(page.web()).webViewClient
        // The callbacks are invoked directly on the shadow's clients: onPageStarted shows the
        // progress bar, progress 50 is expected to reveal the web view, and onPageFinished hides
        // the bar.
        client.onPageStarted(page.web(), "http://example.com/a", null)
        assertTrue(page.find<View>(R.id.webview_progress_bar).visible())
        shadowOf(page.web()).webChromeClient.onProgressChanged(page.web(), 50)
        assertTrue(page.web().visible())
        client.onPageFinished(page.web(), "http://example.com/a")
        assertFalse(page.find<View>(R.id.webview_progress_bar).visible())

        val untitled = openWeb(null, "http://example.com/b", 0)
        // With a null title, the page's own title from onReceivedTitle fills the title bar.
        shadowOf(untitled.web()).webChromeClient.onReceivedTitle(untitled.web(), "页面标题")
        assertEquals("页面标题", untitled.find<TextView>(R.id.webview_title_view).text)
    }

    @Test
    fun rawResourceLoadsAsHtml() {
        val page = openWeb("用户协议", null, R.raw.app_user_agreement)
        // A raw resource is loaded with loadData as text/html, not by url.
        val data = shadowOf(page.web()).lastLoadData
        assertEquals("text/html", data.mimeType)
        assertTrue(data.data.contains("<h3>用户协议</h3>"))
    }

    @Test
    fun withoutNetworkTheErrorViewShowsAndRetryReloads() {
        // With no active network, the page is expected to skip the load entirely and show the
        // retry message.
        network(false)
        val page = openWeb("黄历", "http://example.com/a", 0)
        assertNull(shadowOf(page.web()).lastLoadedUrl)
        assertTrue(page.find<View>(R.id.webview_data_empty).visible())
        assertEquals(app.getString(R.string.app_string_network_retry), page.find<TextView>(R.id.empty_data_text_view).text)

        network(true)
        // Retrying after the network is back loads the url and hides the error view.
        page.find<View>(R.id.empty_data_retry_button).performClick()
        assertEquals("http://example.com/a", shadowOf(page.web()).lastLoadedUrl)
        assertFalse(page.find<View>(R.id.webview_data_empty).visible())

        // A page that fails to load keeps the error view when its load finishes.
        val client = shadowOf(page.web()).webViewClient
        client.onPageStarted(page.web(), "http://example.com/a", null)
        @Suppress("DEPRECATION")
        client.onReceivedError(page.web(), WebViewClient.ERROR_HOST_LOOKUP, "failed", "http://example.com/a")
        // The error arrives between start and finish, and the finish must not undo it; the web
        // view also stays hidden.
        client.onPageFinished(page.web(), "http://example.com/a")
        assertTrue(page.find<View>(R.id.webview_data_empty).visible())
        assertFalse(page.web().visible())
    }

    @Test
    fun backWalksHistoryThenCloses() {
        val page = openWeb("黄历", "http://example.com/a", 0)
        // With two history entries, the first back press goes back inside the page; the second
        // finds no history left and finishes the activity.
        shadowOf(page.web()).pushEntryToHistory("http://example.com/a")
        shadowOf(page.web()).pushEntryToHistory("http://example.com/b")
        page.onBackPressed()
        assertFalse(page.isFinishing)
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }

    @Test
    fun shareSendsTheUrl() {
        val page = openWeb("黄历", "http://example.com/a", 0)
        page.find<View>(R.id.webview_title_share).performClick()
        // The share tap is expected to start a chooser wrapping an intent whose EXTRA_TEXT is the
        // current url.
        val chooser = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("http://example.com/a", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aDownloadLinkGoesToTheDownloadManagerOnce() {
        val page = openWeb("黄历", "http://example.com/a", 0)
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // An .apk url is expected to be queued with DownloadManager under the Android package mime
        // type, followed by a start toast.
        WebViewActivity.startDownload(page, "http://example.com/game.apk", null)
        assertEquals(1, downloads.requestCount)
        assertEquals("application/vnd.android.package-archive", shadowOf(downloads.getRequest(0)).mimeType)
        assertEquals(app.getString(R.string.download_request_start), ShadowToast.getTextOfLatestToast())

        // The same url again must not add a second request; over both calls at least three toasts
        // show, one of them 已加入下载队列.
        WebViewActivity.startDownload(page, "http://example.com/game.apk", null)
        assertEquals(1, downloads.requestCount)
        assertTrue(ShadowToast.shownToastCount() >= 3)
        assertTrue(ShadowToast.showedToast("已加入下载队列"))
    }

    /**
     * Each call builds a fresh AboutActivity through create, start and resume.
     */
    private fun openAbout(): AboutActivity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()

    @Test
    fun aboutPageShowsTheVersionAndOpensItsPages() {
        val about = openAbout()
        assertEquals("版本 1.0", about.find<TextView>(R.id.about_us_version_info).text)
        // The privacy policy and user agreement are expected to open as raw resource pages, and
        // feedback as an http url titled 意见反馈.
        val pages = listOf(R.id.about_us_privacy_policy_layout, R.id.about_us_user_agreement_layout, R.id.about_us_feedback_layout).map {
            about.find<View>(it).performClick()
            shadowOf(about).nextStartedActivity
        }
        assertEquals(WebViewActivity::class.java.name, pages[0].component!!.className)
        assertEquals(R.raw.app_privacy_policy, pages[0].getIntExtra(WebViewActivity.KEY_RAW_RES_ID, 0))
        assertEquals(R.raw.app_user_agreement, pages[1].getIntExtra(WebViewActivity.KEY_RAW_RES_ID, 0))
        assertEquals("意见反馈", pages[2].getStringExtra(WebViewActivity.KEY_TITLE_NAME))
        assertTrue(pages[2].getStringExtra(WebViewActivity.KEY_LOAD_URL)!!.startsWith("http://"))
    }

    @Test
    fun hiddenTapsToggleDebugAndReportTheChannel() {
        val about = openAbout()
        // AppConfig.debug is shared across tests, so its value is saved here and put back after
        // the check.
        val debug = AppConfig.debug
        // Ten taps on the icon flip the flag, and the toast names the new state, so a flag that
        // was false gives Debug open.
        repeat(10) { about.find<View>(R.id.about_us_icon_view).performClick() }
        assertEquals(!debug, AppConfig.debug)
        assertEquals("Debug ${if (debug) "close" else "open"}", ShadowToast.getTextOfLatestToast())
        AppConfig.debug = debug

        // Five taps on the title are expected to toast the build's channel string.
        repeat(5) { about.find<View>(R.id.about_title_view).performClick() }
        assertEquals("UMENG_CHANNEL_VALUE", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theNewVersionMarkFollowsUpdateStatus() {
        val about = openAbout()
        assertFalse(about.find<View>(R.id.about_us_new_version_tag).visible())
        // The open page is expected to pick up the status change after idleMain, showing the new
        // version tag and hiding the already-latest tag.
        UpdateStatus.setHasNewUpdate(true)
        idleMain()
        assertTrue(about.find<View>(R.id.about_us_new_version_tag).visible())
        assertFalse(about.find<View>(R.id.about_us_already_new_version_tag).visible())
    }

    /**
     * Served as the update package; its md5 is what offerUpdate announces by default.
     */
    private val apk = "apk-content".toByteArray()

    /**
     * Announces version code 2, above code 1, which checkUpdateFromTheAboutPage expects to be
     * reported as latest. The size of 5452595 bytes shows as 5.2MB, since 5452595 / 1048576 ≈
     * 5.19999, which rounds to 5.2 at one decimal.
     */
    private fun offerUpdate(md5: String = SignUtils.md5(String(apk)), size: Int = 5452595) = rule.reply(
        """{"version_name":"1.1","version_code":"2","content":"修复问题","url":"http://files.example/update.apk",
        "md5":"$md5","size":$size,"open":1,"update_flag":1}"""
    )

    private fun dialogText(about: AboutActivity, id: Int): String {
        // The update prompt is a fragment tagged update_tips, and its view must exist, so this is
        // only called after the check's answer has been delivered.
        val dialog = about.supportFragmentManager.findFragmentByTag("update_tips")!!
        return dialog.view!!.findViewById<TextView>(id)!!.text.toString()
    }

    @Test
    fun checkUpdateFromTheAboutPage() {
        val about = openAbout()
        rule.reply("""{"version_code":"1","open":1,"update_flag":1,"url":"http://files.example/a.apk"}""")
        // Tapping the version row starts a check and shows a loading_toast fragment until the
        // answer arrives; executePendingTransactions makes that fragment findable at once.
        about.find<View>(R.id.about_us_version_layout).performClick()
        about.supportFragmentManager.executePendingTransactions()
        assertNotNull(about.supportFragmentManager.findFragmentByTag("loading_toast"))
        idleMain()
        assertEquals(app.getString(R.string.update_current_is_latest_version), ShadowToast.getTextOfLatestToast())
        // takeRequest returns the earliest recorded request, which is the check itself.
        assertTrue(rule.server.takeRequest().path!!.endsWith("/api/apk/check-upgrade"))

        offerUpdate()
        // A check with an update offered opens the prompt with its title, version, size and notes,
        // and sets UpdateStatus.
        HomePresenter(about).checkUpdate(true)
        idleMain()
        assertEquals("发现新版本", dialogText(about, R.id.update_dialog_title_text))
        assertEquals("最新版本：1.1     大小：5.2MB", dialogText(about, R.id.update_dialog_content_title_content))
        assertEquals("修复问题", dialogText(about, R.id.update_dialog_content_message_content))
        assertTrue(UpdateStatus.hasNewUpdate())
    }

    private fun tapDialog(about: AboutActivity, id: Int) {
        about.supportFragmentManager.findFragmentByTag("update_tips")!!.view!!.findViewById<View>(id)!!.performClick()
        idleMain()
    }

    /** Offers an update with [md5], then confirms it and lets the download run. */
    private fun confirmUpdate(about: AboutActivity, md5: String) {
        offerUpdate(md5)
        HomePresenter(about).checkUpdate(true)
        idleMain()
        // Queued after the check's answer, this body answers the download that the confirm tap
        // starts.
        rule.server.enqueue(MockResponse().setBody(String(apk)))
        tapDialog(about, R.id.update_dialog_button_confirm)
    }

    @Test
    fun confirmDownloadsChecksAndInstalls() {
        val about = openAbout()
        confirmUpdate(about, SignUtils.md5(String(apk)))
        // A matching md5 is expected to keep the file under its md5 name and to start the
        // installer with the package mime type.
        val install = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(File(CacheDirs.getUpdateDir(about), SignUtils.md5(String(apk)) + ".apk").isFile)
    }

    @Test
    fun aWrongMd5DeletesTheFile() {
        val about = openAbout()
        // The announced md5 cannot match the served body, so the downloaded file is expected to be
        // removed, a failure toast shown and no installer started.
        confirmUpdate(about, "0123456789abcdef0123456789abcdef")
        assertFalse(File(CacheDirs.getUpdateDir(about), "0123456789abcdef0123456789abcdef.apk").exists())
        assertEquals(app.getString(R.string.update_failed_tips), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(about).nextStartedActivity)
    }

    @Test
    fun laterKeepsThePromptAwayForFiveDays() {
        val about = openAbout()
        offerUpdate()
        HomePresenter(about).checkUpdate(false)
        idleMain()
        // Later closes the prompt and stores the time of the tap.
        tapDialog(about, R.id.update_dialog_button_cancel)
        assertNull(about.supportFragmentManager.findFragmentByTag("update_tips"))
        assertTrue(PrefsManager.getLong("sp_app_click_update_later_time_key", 0) > 0)

        // Clearing checkedToday leaves the later time as the only thing that stops a check. Within
        // five days no request is sent, and a later time set six days back lets the next check
        // reach the server.
        UpdateStatus.checkedToday = false
        HomePresenter(about).checkUpdate(false)
        assertEquals(1, rule.server.requestCount)
        PrefsManager.putLong("sp_app_click_update_later_time_key", System.currentTimeMillis() - 6 * 86_400_000L)
        offerUpdate()
        HomePresenter(about).checkUpdate(false)
        assertEquals(2, rule.server.requestCount)
    }

    @Test
    fun aFileAlreadyDownloadedOffersInstall() {
        val about = openAbout()
        // A file already saved under the announced md5 turns the prompt into an install offer;
        // confirming starts the installer, and a request count of 1 shows no download was made.
        File(CacheDirs.getUpdateDir(about), SignUtils.md5(String(apk)) + ".apk").writeBytes(apk)
        offerUpdate()
        HomePresenter(about).checkUpdate(true)
        idleMain()
        assertEquals("新版本已下载", dialogText(about, R.id.update_dialog_title_text))
        assertEquals("立即安装", dialogText(about, R.id.update_dialog_button_confirm))
        tapDialog(about, R.id.update_dialog_button_confirm)
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).nextStartedActivity.action)
        assertEquals(1, rule.server.requestCount)
    }
}
