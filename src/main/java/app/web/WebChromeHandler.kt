/*
 * Passes page-load progress as a float to WebViewActivity.updateProgress and shows the page's own
 * title only when the activity has no title of its own.
 */
package app.web

import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import com.zalnevan.calendar.R
import com.zalnevan.calendar.module.web.WebViewActivity

class WebChromeHandler(private val activity: WebViewActivity) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        WebViewActivity.updateProgress(activity, newProgress.toFloat())
    }

    /*
     * 外部没有传入标题时使用网页的标题
     */
    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // An empty page title leaves the view as it is, and the safe call skips the update when
        // the layout has no such view.
        if (activity.title.isNullOrEmpty()) {
            // 没有标题的情况
            if (!title.isNullOrEmpty()) {
                // 网页有标题的情况
                val titleTv = activity.findViewById<TextView>(R.id.webview_title_view)
                titleTv?.text = title
            }
        }
    }

}
