/*
 * Shows either a remote URL or an HTML raw resource in a WebView, using the extras that start()
 * puts in the intent. Three panels (loading, error, page) are switched by showLoading, showContent
 * and showErrorView; webClient callbacks and updateProgress drive them, and mainUrlFailed keeps
 * the error panel up after the main page fails. Before a URL is loaded, syncCookies writes
 * app-identity cookies for that URL's origin. Back first walks the WebView history and then
 * closes. Closing pauses the process-wide WebView timers, and onViewInitialized resumes them.
 * Every view lookup goes through findCachedView.
 */
package com.zalnevan.calendar.module.web

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.zalnevan.calendar.R
import com.zalnevan.calendar.module.web.widget.WebProgressBar
import com.dordenia.common.app.KiiBaseActivity
import app.core.AppConfig
import app.resource.ImageLoader
import app.util.NetworkUtils
import app.util.PackageUtils
import app.util.ToastHook
import app.web.WebChromeHandler
import app.web.WebDownloadListener
import app.ui.click.DebouncedClickListener
import com.mcxiaoke.packer.helper.PackerNg
import java.net.URL

class WebViewActivity : KiiBaseActivity() {

    /**
     * Created lazily by findCachedView. A lookup that returned null is stored as null and is
     * therefore retried on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null
    @JvmField
    var title: String? = null
    private var url: String? = null
    /**
     * 0 means no raw resource. It is used only when url is null or empty.
     */
    private var rawResId = 0
    /**
     * Set by the retry button so that the first history update after the reload clears the back
     * stack. Back then cannot return to pages from before the retry.
     */
    private var clearHistoryPending = false

    override fun getLayoutId() = R.layout.webview_activity_layout

    override fun getStatusBarView(): View? = findCachedView(R.id.webview_status_bar)

    /**
     * With no bundle, title and url stay null and rawResId becomes 0, so nothing is loaded.
     */
    override fun onHandleArguments(bundle: Bundle?) {
        title = bundle?.getString(KEY_TITLE_NAME, null)
        url = bundle?.getString(KEY_LOAD_URL, null)
        rawResId = bundle?.getInt(KEY_RAW_RES_ID, 0) ?: 0
    }

    override fun onViewInitialized() {
        findCachedView(R.id.webview_title_back)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                navigateBack()
            }
        })
        findCachedView(R.id.webview_title_share)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                shareWeb()
            }
        })
        findCachedView(R.id.empty_data_retry_button)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                // Restores the title passed in the extras before retrying.
                if (!title.isNullOrEmpty()) {
                    setTitleText(title)
                }

                // check network status
                if (NetworkUtils.isNetworkAvailable(this@WebViewActivity).not()) {
                    showErrorView(ERROR_TYPE_NETWORK)
                    return
                }

                // check url string
                if (url.isNullOrEmpty()) {
                    return
                }

                // make ui state to loading
                showLoading()
                // Must be set before loadUrl so that doUpdateVisitedHistory for the reloaded page
                // sees it.
                clearHistoryPending = true

                // reload web page
                syncCookies(url)
                (findCachedView(R.id.webview_webview) as WebView?)?.loadUrl(url!!)
            }
        })
        findCachedView(R.id.webview_close_view)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                closeWebView()
            }
        })

        // set page title
        setTitleText(title)

        // init and config webview
        (findCachedView(R.id.webview_webview) as WebView?)?.apply {
            settings?.run {
                try {
                    javaScriptEnabled = true
                    displayZoomControls = false
                    loadWithOverviewMode = true
                    // Pages are always fetched fresh from the network.
                    cacheMode = WebSettings.LOAD_NO_CACHE
                    domStorageEnabled = true
                    databaseEnabled = true
                    useWideViewPort = true
                    allowFileAccess = true
                } catch (e: Throwable) {
                    if (AppConfig.debug) {
                        e.printStackTrace()
                    }
                }
            }

            // Downloads started from the page are handed to a listener bound to this activity.
            with(WebDownloadListener(this@WebViewActivity)) {
                setDownloadListener(this)
            }

            this.isHorizontalScrollBarEnabled = false
            CookieManager.getInstance().setAcceptCookie(true)
            webChromeClient = WebChromeHandler(this@WebViewActivity)
            // webClient is a property initialised when the activity is constructed, so it already
            // exists when this runs.
            webViewClient = this@WebViewActivity.webClient
            // Timers are shared by every WebView; a page closed earlier left them paused.
            resumeTimers()
        }

        // load web page
        if (!url.isNullOrEmpty()) {
            if (NetworkUtils.isNetworkAvailable(this).not()) {
                showErrorView(ERROR_TYPE_NETWORK)
                // This return also skips the raw-resource branch, leaving the network error view
                // in place.
                return
            }

            // make ui state to loading
            showLoading()

            // load page
            syncCookies(url)
            (findCachedView(R.id.webview_webview) as WebView?)?.loadUrl(url!!)
        } else if (rawResId != 0) {
            // If readText gives null, nothing is loaded and the views keep their initial layout
            // state.
            val htmlContent = ImageLoader.readText(this@WebViewActivity, rawResId)
            if (htmlContent != null) {
                // make ui state to loading
                showLoading()

                // load page
                syncCookies(url)
                (findCachedView(R.id.webview_webview) as WebView?)?.loadData(htmlContent, "text/html", "UTF-8")
            }
        }
    }

    /**
     * Set by onReceivedError for the main URL and cleared in onPageStarted. While true,
     * showContent does nothing, even when onPageFinished or updateProgress calls it.
     */
    private var mainUrlFailed = false

    private fun showLoading() {
        findCachedView(R.id.webview_data_loading)?.visibility = View.VISIBLE
        findCachedView(R.id.webview_data_empty)?.visibility = View.GONE
        findCachedView(R.id.webview_webview)?.visibility = View.GONE
    }

    /**
     * Called from onPageFinished and whenever updateProgress gets a value of 10 or more.
     */
    private fun showContent() {
        // A failed main page keeps its error view until the next load starts.
        if (mainUrlFailed) return
        findCachedView(R.id.webview_data_loading)?.visibility = View.GONE
        findCachedView(R.id.webview_data_empty)?.visibility = View.GONE
        findCachedView(R.id.webview_webview)?.visibility = View.VISIBLE
    }

    private fun showErrorView(errorType: Int) {
        findCachedView(R.id.webview_data_loading)?.visibility = View.GONE
        findCachedView(R.id.webview_data_empty)?.visibility = View.VISIBLE
        findCachedView(R.id.webview_webview)?.visibility = View.GONE

        // Only ERROR_TYPE_NETWORK gets the no-network image and the retry text. Any other value
        // gets the generic failure image and text.
        when (errorType) {
            ERROR_TYPE_NETWORK -> {
                (findCachedView(R.id.empty_data_image_view) as ImageView?)?.setImageResource(R.mipmap.app_image_nonetwork)
                val errorText = ImageLoader.getString(R.string.app_string_network_retry)
                (findCachedView(R.id.empty_data_text_view) as TextView?)?.text = errorText
            }
            else -> {
                (findCachedView(R.id.empty_data_image_view) as ImageView?)?.setImageResource(R.mipmap.app_image_error)
                val errorText = ImageLoader.getString(R.string.app_string_network_failed)
                (findCachedView(R.id.empty_data_text_view) as TextView?)?.text = errorText
            }
        }
    }

    private fun syncCookies(url: String?) {
        var domain: String? = null
        if (url != null) {
            try {
                val urlObject = URL(url)
                domain = urlObject.protocol + "://" + urlObject.host
            } catch (e: Throwable) {
                if (AppConfig.debug) {
                    e.printStackTrace()
                }
            }
        }
        val cookieManager = CookieManager.getInstance()
        if (cookieManager != null && !domain.isNullOrEmpty()) {
            // Each call writes one name=value cookie for the origin: package name, version name,
            // version code, channel and the ANDROID_ID setting value.
            cookieManager.setCookie(domain, "pkg=" + packageName)
            cookieManager.setCookie(domain, "vn=" + getAppVersionName())
            cookieManager.setCookie(domain, "vc=" + getAppVersionCode())
            cookieManager.setCookie(domain, "channel=" + getAppChannelName())
            cookieManager.setCookie(domain, "cid=" + getAndroidId())
        }
    }

    /**
     * Returns null on any failure. String concatenation in syncCookies then produces "vn=null".
     */
    private fun getAppVersionName(): String? {
        return try {
            val packageInfo: PackageInfo? = packageManager?.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS)
            packageInfo?.versionName
        } catch (e: Throwable) {
            if (AppConfig.debug) {
                e.printStackTrace()
            }
            null
        }
    }

    /**
     * Returns 0 when the package info is missing or the lookup throws. From Android P on, the
     * 64-bit longVersionCode is narrowed with toInt, which keeps only its low 32 bits.
     */
    private fun getAppVersionCode(): Int {
        val versionCode: Int? = try {
            val packageInfo: PackageInfo? = packageManager?.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                packageInfo?.versionCode ?: 0
            } else {
                packageInfo?.longVersionCode?.toInt() ?: 0
            }
        } catch (e: Throwable) {
            if (AppConfig.debug) {
                e.printStackTrace()
            }
            null
        }
        return versionCode ?: 0
    }

    private fun getAppChannelName(): String {
        var channel: String? = null
        try {
            // getChannelOrThrow throws when no channel can be read. The catch turns that into the
            // fallback below.
            channel = PackerNg.getChannelOrThrow(this)
        } catch (e: Throwable) {
            if (AppConfig.debug) {
                e.printStackTrace()
            }
        }
        // fall back to the placeholder channel when none can be read
        return channel ?: "UMENG_CHANNEL_VALUE"
    }

    private fun getAndroidId(): String? {
        return Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * The system back key behaves like the title bar back button.
     */
    override fun onBackPressed() {
        navigateBack()
    }

    /**
     * The WebView is hidden, stopped, emptied and destroyed before super.onDestroy. Any error is
     * swallowed so the rest of destruction still runs.
     */
    override fun onDestroy() {
        (findCachedView(R.id.webview_webview) as WebView?)?.run {
            try {
                visibility = View.GONE
                stopLoading()
                removeAllViews()
                destroy()
            } catch (e: Throwable) {
                if (AppConfig.debug) {
                    e.printStackTrace()
                }
            }
        }
        super.onDestroy()
    }

    /**
     * Shares the url the activity was started with, not the page currently shown after in-page
     * navigation. For a raw-resource page the shared text is null.
     */
    private fun shareWeb() {
        val linkUrl = url
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, linkUrl)
        PackageUtils.startActivitySafely(this, Intent.createChooser(intent, "分享"))
    }


    /**
     * Goes back one WebView history entry while one exists, and closes the activity otherwise.
     */
    private fun navigateBack() {
        val canGoBack = (findCachedView(R.id.webview_webview) as WebView?)?.canGoBack() ?: false
        if (!canGoBack) {
            closeWebView()
        } else {
            (findCachedView(R.id.webview_webview) as WebView?)?.goBack()
        }
    }

    /**
     * pauseTimers affects every WebView in the process, which is why onViewInitialized calls
     * resumeTimers for the next page.
     */
    private fun closeWebView() {
        (findCachedView(R.id.webview_webview) as WebView?)?.onPause()
        (findCachedView(R.id.webview_webview) as WebView?)?.pauseTimers()
        finish()
    }

    private fun setTitleText(title: String?) {
        (findCachedView(R.id.webview_title_view) as TextView?)?.text = title
    }

    private val webClient = object : WebViewClient() {

        // Clears history at most once per retry: the flag is reset right after the first history
        // update that follows the reload.
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)
            if (clearHistoryPending && findCachedView(R.id.webview_webview) != null) {
                (findCachedView(R.id.webview_webview) as WebView?)?.clearHistory()
                clearHistoryPending = false
            }
        }

        // Skips UI updates while the activity is finishing. Otherwise it shows the page and hides
        // the bar, unless mainUrlFailed holds the error view. The close button appears only when
        // there is history, so a single tap can leave even after navigating deeper.
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (isFinishing) {
                return
            }

            updateProgress(this@WebViewActivity, 100f)
            this@WebViewActivity.showContent()
            setProgressVisible(this@WebViewActivity, false)

            findCachedView(R.id.webview_close_container)?.let { closeLayout ->
                val canGoBack = (findCachedView(R.id.webview_webview) as WebView?)?.canGoBack() ?: false
                closeLayout.visibility = if (canGoBack) View.VISIBLE else View.GONE
            }
        }

        // Resets mainUrlFailed so this load can reveal content. A progress of 2 is below the
        // threshold of 10 in updateProgress, so the loading panel stays visible.
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            mainUrlFailed = false
            updateProgress(this@WebViewActivity, 2f)
            setProgressVisible(this@WebViewActivity, true)
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // Inside this object, url is the activity field, so only a failure of the URL the
            // activity was started with shows the error view. Failures of sub-resources or other
            // pages are ignored.
            if (failingUrl == url) {
                mainUrlFailed = true
                showErrorView(ERROR_TYPE_OTHER)
                setProgressVisible(this@WebViewActivity, false)
            }
        }

        // Any certificate error cancels the request without prompting the user.
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            handler?.cancel()
        }

        // Returning true stops the WebView from loading the URL itself. That happens when offline
        // and for every URL that PackageUtils.isExternalUrl marks as external, whether or not an
        // app can open it. Returning false loads the URL in place.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (NetworkUtils.isNetworkAvailable(this@WebViewActivity).not()) {
                showErrorView(ERROR_TYPE_NETWORK)
                return true
            }

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val shouldJump = PackageUtils.isExternalUrl(url)
            if (shouldJump) {
                var isExternalAvailable = false
                val context = AppConfig.context
                try {
                    // An empty result, or an exception, means no app can handle the intent, and
                    // the link is then silently dropped.
                    val activities = context.packageManager.queryIntentActivities(intent, 0)
                    isExternalAvailable = activities.isNotEmpty()
                } catch (e: Throwable) {
                    if (AppConfig.debug) {
                        e.printStackTrace()
                    }
                }

                if (isExternalAvailable) {
                    PackageUtils.startActivitySafely(AppConfig.context, intent)
                }
                return true
            }
            return false
        }
    }

    companion object Launcher {

        const val KEY_TITLE_NAME = "webview_data_title"
        const val KEY_LOAD_URL = "webview_data_url"
        const val KEY_RAW_RES_ID = "webview_raw_resid"

        const val ERROR_TYPE_OTHER = 0
        const val ERROR_TYPE_NETWORK = 1

        /**
         * Any caller passing 10 or more reveals the page before loading finishes. For example, 2
         * from onPageStarted keeps the loading panel, while 100 from onPageFinished shows the
         * content.
         */
        internal fun updateProgress(activity: WebViewActivity, progress: Float) {
            (activity.findCachedView(R.id.webview_progress_bar) as WebProgressBar?)?.run {
                setProgress(progress)
            }
            if (progress >= 10) {
                activity.showContent()
            }
        }

        internal fun setProgressVisible(activity: WebViewActivity, visible: Boolean) {
            activity.findCachedView(R.id.webview_progress_bar)?.visibility = if (visible) View.VISIBLE else View.GONE
        }

        /**
         * Skips enqueueing when DownloadManager already holds the same URI with any status other
         * than failed. Otherwise it enqueues a request into the public Downloads directory. After
         * a success the start toast is shown; if linkUrl was empty or anything threw, a non-null
         * link is instead opened with ACTION_VIEW.
         */
        internal fun startDownload(activity: WebViewActivity, linkUrl: String?, mimetype: String?) {
            var isSuccess = false
            if (!linkUrl.isNullOrEmpty()) {
                try {
                    val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
                    var downloadAlreadyInList = false
                    if (downloadManager != null && !linkUrl.isNullOrEmpty()) {
                        // find same downloading url
                        val cursor = downloadManager.query(DownloadManager.Query())
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                val localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI))
                                val downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                                // Pending, running, paused and successful entries all count as
                                // already queued.
                                if (linkUrl == localUri && downloadStatus != DownloadManager.STATUS_FAILED) {
                                    downloadAlreadyInList = true
                                    break
                                }
                            }
                        }
                        cursor?.close()
                    }

                    if (downloadAlreadyInList) {
                        // downloadUrl is already in download list
                        ToastHook.showToast("已加入下载队列")
                        isSuccess = true
                    } else {
                        // download url
                        val request = DownloadManager.Request(Uri.parse(linkUrl))

                        // set file name
                        val filename = if (linkUrl.isEmpty()) {
                            System.currentTimeMillis().toString()
                        } else {
                            try {
                                // The name is the text after the last slash. For example, a path
                                // ending in "/files/app.apk" gives "app.apk", and a link with no
                                // slash gives the whole string because the index -1 plus 1 is 0.
                                linkUrl.substring(linkUrl.lastIndexOf("/") + 1)
                            } catch (e: Exception) {
                                System.currentTimeMillis().toString()
                            }
                        }
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)

                        // set download config
                        request.allowScanningByMediaScanner()
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

                        // set mime type
                        if (linkUrl.endsWith(".apk")) {
                            request.setMimeType("application/vnd.android.package-archive")
                        } else if (mimetype != null) {
                            request.setMimeType(mimetype)
                        }

                        // make download manager start downloading
                        downloadManager?.enqueue(request)

                        isSuccess = true
                    }
                } catch (e: Throwable) {
                    if (AppConfig.debug) {
                        e.printStackTrace()
                    }
                    isSuccess = false
                }
            }

            if (isSuccess) {
                // show user information, tell user download is start
                val userHint = ImageLoader.getString(R.string.download_request_start)
                ToastHook.showToast(userHint)
            } else if (linkUrl != null) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(linkUrl)
                    PackageUtils.startActivitySafely(activity, intent)
                } catch (e: Throwable) {
                    if (AppConfig.debug) {
                        e.printStackTrace()
                    }
                }
            }
        }

        /**
         * The three extras are read back in onHandleArguments. Pass 0 as rawResourceId when
         * loading a URL.
         */
        fun start(context: Context, title: String?, url: String?, rawResourceId: Int) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(KEY_TITLE_NAME, title)
            intent.putExtra(KEY_LOAD_URL, url)
            intent.putExtra(KEY_RAW_RES_ID, rawResourceId)
            PackageUtils.startActivitySafely(context, intent)
        }

    }

    /**
     * Looks in viewCache first and falls back to findViewById on a miss, storing the result.
     * Before setContentView, or for ids that are absent, it returns null every time.
     */
    private fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

}
