/*
 * Makes a clickable span that opens the service agreement or the privacy policy in
 * WebViewActivity. It also sets how the span's text is drawn.
 */
package app.agreement

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.core.AppConfig
import app.resource.ImageLoader
import com.zalnevan.calendar.module.web.WebViewActivity
import com.qb.ad.sdk.R

class AgreementSpan(private val linkType: Int) : ClickableSpan() {

    override fun onClick(widget: View) {
        // linkType 0 opens the service agreement and 1 opens the privacy policy, each with its
        // title string and its raw resource. Any other value makes the click do nothing.
        if (linkType == 0) {
            WebViewActivity.start(
                AppConfig.context,
                ImageLoader.getString(R.string.dialog_protocol_service_agreement),
                null,
                R.raw.app_user_agreement
            )
        } else if (linkType == 1) {
            WebViewActivity.start(
                AppConfig.context,
                ImageLoader.getString(R.string.dialog_protocol_privacy_agreement),
                null,
                R.raw.app_privacy_policy
            )
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        // Sets a fixed link color and turns off the underline that ClickableSpan draws by default.
        ds.color = Color.parseColor("#1A7DC2")
        ds.isUnderlineText = false
    }

}
