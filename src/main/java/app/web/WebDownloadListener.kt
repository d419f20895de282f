/*
 * Hands each download the WebView starts to WebViewActivity.startDownload with its URL and MIME
 * type only.
 */
package app.web

import android.webkit.DownloadListener
import com.zalnevan.calendar.module.web.WebViewActivity

class WebDownloadListener(private val activity: WebViewActivity) : DownloadListener {

    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        WebViewActivity.startDownload(activity, url, mimetype)
    }
}
