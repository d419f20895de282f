package com.dordenia.common.widget

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dordenia.common.app.BaseDialogFragment
import com.zalnevan.calendar.R

/**
 * A small dialog with a spinner and a message, shown while work is in progress.
 */
class LoadingToast : BaseDialogFragment() {
    /**
     * Set before show. It is read once in onInitializeView, so later changes do not update the
     * text.
     */
    var message: String? = null

    override fun getLayoutId(): Int = R.layout.common_toast_loading_layout

    override fun onInitializeView(view: View, savedInstanceState: Bundle?) {
        // A layout without this id is skipped rather than throwing.
        view.findViewById<TextView>(R.id.common_toast_tip_center_content)?.text = message
    }
}
