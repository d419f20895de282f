/*
 * Ties each screen to a main-thread handler whose pending actions are dropped when the screen is
 * destroyed. onCreate registers the screen on ActivityStack and then calls the subclass hooks in a
 * fixed order, so each hook can rely on the work done by the ones before it. onDestroy calls
 * EventBus.unregister for the screen, clears the handler and takes the screen off the stack.
 */
package com.dordenia.common.app

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import app.base.activity.ActivityStack
import app.eventbus.EventBus
import com.gyf.immersionbar.ImmersionBar

/**
 * Base of every screen: inflates [getLayoutId], then runs the hooks in order: arguments, status
 * bar, tabs, views, data, event subscriptions. It stays on [ActivityStack] until destroyed.
 */
abstract class KiiBaseActivity : FragmentActivity() {
    /**
     * Set when the instance is constructed, which happens before onCreate runs.
     */
    val startTime = System.currentTimeMillis()

    private val handler = Handler(Looper.getMainLooper())

    abstract fun getLayoutId(): Int

    open fun onHandleArguments(bundle: Bundle?) {}

    open fun getStatusBarView(): View? = null

    /**
     * A view returned by getStatusBarView is handed to ImmersionBar.setStatusBarView, so a
     * subclass can supply a view for the status bar area.
     */
    open fun setupImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        getStatusBarView()?.let { ImmersionBar.setStatusBarView(this, it) }
    }

    open fun initTabs() {}

    open fun onViewInitialized() {}

    open fun initData() {}

    open fun subscribeUpdateEvent() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen is added to the stack before any hook runs, so the hooks already find it
        // there.
        ActivityStack.addActivity(this)
        setContentView(getLayoutId())
        // extras is null when the screen was started without any, so overrides must accept null.
        onHandleArguments(intent?.extras)
        setupImmersionBar()
        initTabs()
        onViewInitialized()
        initData()
        subscribeUpdateEvent()
    }

    fun postDelayed(action: Runnable, delayMillis: Long) {
        handler.postDelayed(action, delayMillis)
    }

    override fun onDestroy() {
        // A null token removes every pending callback and message, so no postDelayed action runs
        // against a destroyed screen.
        handler.removeCallbacksAndMessages(null)
        EventBus.unregister(this)
        ActivityStack.removeActivity(this)
        super.onDestroy()
    }
}
