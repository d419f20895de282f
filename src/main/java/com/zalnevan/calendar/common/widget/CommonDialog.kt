/*
 * Dialog fragment that shows a fixed title, a caller-supplied message, and confirm and cancel
 * buttons whose taps are forwarded to optional listeners. onInitializeView reads message,
 * showNegative and the listeners once while building the view, so callers set them before the
 * dialog is shown. Title and button texts come from string resources looked up through
 * ImageLoader.
 */
package com.zalnevan.calendar.common.widget

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.ui.click.DebouncedClickListener
import app.resource.ImageLoader
import com.qb.ad.sdk.R
import com.dordenia.common.app.BaseDialogFragment

/**
 * 通用弹框
 *
 * 1. 标题为关怠语
 * 2. 应用通用提示语
 * 3. 单按钮或者双按钮
 */
class CommonDialog: BaseDialogFragment() {
    /**
     * Clicks reach these listeners through DebouncedClickListener, which filters rapid repeat taps
     * first. If a listener is null, its button does nothing here.
     */
    var positiveListener: View.OnClickListener? = null

    var negativeListener: View.OnClickListener? = null

    var message: String? = null

    /**
     * When false, the cancel button is set to GONE rather than INVISIBLE, so it takes no space in
     * the layout.
     */
    var showNegative = true

    override fun getLayoutId(): Int = R.layout.dialog_common_style_layout

    override fun onInitializeView(view: View, savedInstanceState: Bundle?) {
        val titleInfo = ImageLoader.getString(R.string.dialog_title_kindly_string)
        val positiveInfo = ImageLoader.getString(R.string.dialog_common_button_confirm)
        val negativeInfo = ImageLoader.getString(R.string.dialog_common_button_cancel)

        val titleView = view.findViewById<TextView>(R.id.common_dialog_title_view)
        val contentView = view.findViewById<TextView>(R.id.common_dialog_content_view)
        val positiveView = view.findViewById<TextView>(R.id.common_dialog_positive_view)
        val negativeView = view.findViewById<TextView>(R.id.common_dialog_negative_view)

        positiveView?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                positiveListener?.onClick(v)
            }
        })

        negativeView?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                negativeListener?.onClick(v)
            }
        })

        titleView?.text = titleInfo
        contentView?.text = message
        positiveView?.text = positiveInfo
        negativeView?.text = negativeInfo

        negativeView?.visibility = if (showNegative) View.VISIBLE else View.GONE
    }
}
