/*
 * Closes the main fragment's popup, then opens the feedback page in the web view activity, titled
 * with the feedback string. When the fragment has no context, only the popup closes.
 */
package app.home.main.listeners

import android.view.View
import app.ui.click.DebouncedClickListener
import com.zalnevan.calendar.home.main.MainFragment
import com.zalnevan.calendar.module.web.WebViewActivity
import com.qb.ad.sdk.R

class FeedbackClickListener(private val mainFragment: MainFragment) : DebouncedClickListener() {

    override fun onDebouncedClick(view: View?) {
        mainFragment.hidePopup()
        mainFragment.context?.let { context ->
            WebViewActivity.Launcher.start(
                context,
                mainFragment.getString(R.string.about_us_feedback_string),
                "http://www.calendar-feedback.example/liuyan/?id=3",
                0,
            )
        }
    }
}
