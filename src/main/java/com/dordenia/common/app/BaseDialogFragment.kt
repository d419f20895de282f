/*
 * Gives dialogs a title-less style and sets up cancelling and the key listener after the view
 * exists. Callers therefore set cancelable and cancelOnTouchOutside before showing the dialog; a
 * change made after onViewCreated is not applied.
 */
package com.dordenia.common.app

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.dialog.DialogBackKeyListener

/**
 * Base of the app's dialogs: inflates [getLayoutId], then calls [onInitializeView] and
 * [initData]. [cancelable] and [cancelOnTouchOutside] are applied when the dialog shows.
 */
abstract class BaseDialogFragment : DialogFragment() {
    @JvmField
    var cancelable = true

    var cancelOnTouchOutside = true

    abstract fun getLayoutId(): Int

    open fun onInitializeView(view: View, savedInstanceState: Bundle?) {}

    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default dialog theme while the title area is removed.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog already exists by the time onViewCreated runs; when the fragment is added
        // without a dialog, dialog is null and the calls that use it are skipped.
        isCancelable = cancelable
        dialog?.setCanceledOnTouchOutside(cancelOnTouchOutside)
        dialog?.setOnKeyListener(DialogBackKeyListener(this))
        // Subclass hooks run last, so they see the cancel settings and the key listener already in
        // place.
        onInitializeView(view, savedInstanceState)
        initData()
    }
}
