package com.dordenia.common.app

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.gyf.immersionbar.ImmersionBar

/**
 * Base of the home tabs: inflates [getLayoutId], sizes [getStatusView] to the status bar, hands
 * the view to [initViews], then loads the tab's content with [onRetry].
 */
abstract class KiiNavFragment : Fragment() {
    abstract fun getLayoutId(): Int

    abstract fun initViews(view: View)

    open fun getStatusView(): View? = null

    open fun onRetry() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity
        // activity is null once the fragment is detached, and then the status view is not sized.
        getStatusView()?.let { if (activity != null) ImmersionBar.setStatusBarView(activity, it) }
        initViews(view)
        // Runs on every view creation, including when a tab's view is rebuilt, so the content
        // reloads each time.
        onRetry()
    }
}
