/*
 * Shows the retention privacy-protocol dialog, built like ProtocolKindlyDialog but from its own
 * layout and the content_for_stay string. Debounced taps on the confirm and cancel buttons call
 * whichever listener the caller has set at that moment and do nothing if it is null. The body text
 * gets spans over the agreement titles.
 */
package com.zalnevan.calendar.splash.protocol

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.qb.ad.sdk.R
import com.dordenia.common.app.BaseDialogFragment
import app.ui.click.DebouncedClickListener
import app.agreement.AgreementSpan
import app.resource.ImageLoader

/**
 * 隐私协议挽留弹窗
 */
class ProtocolStayDialog : BaseDialogFragment() {

    var confirmListener: View.OnClickListener? = null
    var cancelListener: View.OnClickListener? = null

    override fun getLayoutId(): Int {
        return R.layout.protocol_stay_dialog
    }

    override fun onInitializeView(view: View, savedInstanceState: Bundle?) {
        val contentView = view.findViewById<TextView>(R.id.protocol_dialog_content_view)
        val confirmView = view.findViewById<View>(R.id.protocol_dialog_confirm_view)
        val cancelView = view.findViewById<View>(R.id.protocol_dialog_cancel_view)
        cancelView?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                cancelListener?.onClick(v)
            }
        })
        confirmView?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                confirmListener?.onClick(v)
            }
        })
        // 为协议文字设置超链接
        val contentCharSequence = ImageLoader.getString(R.string.dialog_protocol_content_for_stay)
        val agreementTxt = ImageLoader.getString(R.string.dialog_protocol_service_agreement)
        val privacyTxt = ImageLoader.getString(R.string.dialog_protocol_privacy_agreement)
        var spannableInfo: SpannableString? = null
        // Empty or missing content leaves spannableInfo null, so the content view ends up with no
        // text.
        if (!contentCharSequence.isNullOrEmpty()) {
            spannableInfo = SpannableString(contentCharSequence)
            // 协议
            if (!agreementTxt.isNullOrEmpty() || !privacyTxt.isNullOrEmpty()) {
                // 服务协议
                if (!agreementTxt.isNullOrEmpty()) {
                    // Only the first match is spanned; if the title does not appear in the
                    // content, no span is added.
                    val index = spannableInfo.indexOf(agreementTxt)
                    if (index != -1) {
                        val agreementNode = AgreementSpan(0)
                        // The span runs from the match start to the start plus the title length,
                        // for example 20 to 24 for a four-character title at index 20.
                        spannableInfo.setSpan(agreementNode, index, index + agreementTxt.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
                // 隐私协议
                if (!privacyTxt.isNullOrEmpty()) {
                    val index = spannableInfo.indexOf(privacyTxt)
                    if (index != -1) {
                        val privacyNode = AgreementSpan(1)
                        spannableInfo.setSpan(privacyNode, index, index + privacyTxt.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }
        contentView?.text = spannableInfo
        // Without LinkMovementMethod, taps on the spans in this text view would not reach them.
        contentView?.movementMethod = LinkMovementMethod.getInstance()
    }

}
