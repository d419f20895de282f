package com.zalnevan.calendar.splash

import android.content.Intent
import com.gyf.immersionbar.ImmersionBar
import com.zalnevan.calendar.home.HomePageActivity
import com.zalnevan.calendar.splash.protocol.ProtocolKindlyDialog
import com.qb.ad.sdk.R
import com.dordenia.common.app.KiiSplashActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import lib.calendar.common.splash.protocol.ProtocolCancelListener
import lib.calendar.common.splash.protocol.ProtocolConfirmListener
import lib.calendar.common.splash.protocol.ProtocolController
import lib.calendar.module.splash.api.ApiService
import lib.calendar.module.splash.api.ResultObserver
import lib.calendar.module.splash.permission.PermissionPresenter
import lib.kit.base.AppConfig
import lib.kit.base.app.stack.ActivityStack
import lib.kit.base.http.ApiClient
import lib.kit.base.launch.PackageUtils
import lib.kit.base.prefs.PrefsManager

/**
 * 闪屏界面，主要目标就是强制启动隐私协议弹窗和权限申请
 */
class SplashActivity : KiiSplashActivity(),
    ProtocolController.StateListener,
    PermissionPresenter.Callback
{

    private val protocolPresenter = ProtocolController()
    private val permissionPresenter = PermissionPresenter(this)

    override fun getLayoutId(): Int {
        return R.layout.splash_activity
    }

    override fun onViewInitialized() {
        // 发起网络请求
        ApiClient.create(ApiService::class.java)
            .request()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResultObserver())
        // 协议封装
        protocolPresenter.apply {
            listener = this@SplashActivity
            // 协议是否同意过
            val protocolConfirm = PrefsManager.prefs.getBoolean("protocol_for_user_1.0", false)
            if (protocolConfirm) {
                // If consent was already given, the dialog is skipped and the flow goes straight
                // to the permission request.
                listener?.onPermissionRequest()
            } else {
                val dialog = ProtocolKindlyDialog()
                // The dialog cannot be dismissed without a choice; the only ways out are the
                // confirm and cancel listeners.
                dialog.cancelable = false
                // The cancel listener gets the fragment manager as well, unlike the confirm
                // listener.
                dialog.cancelListener = ProtocolCancelListener(this, dialog, supportFragmentManager)
                dialog.confirmListener = ProtocolConfirmListener(this, dialog)
                dialog.show(supportFragmentManager, "protocol_first")
            }
        }
    }

    override fun initData() {
    }

    override fun navigateToHomeDelayed() {
        // 保证闪屏页自启动起至少停留1秒后再跳转主页
        val delay = 1000 - (System.currentTimeMillis() - startTime)
        postDelayed({ navigateToHome(this@SplashActivity) }, delay)
    }

    override fun closeAllActivities() {
        // 遍历关闭栈中的所有界面
        while (!ActivityStack.empty()) {
            val top = ActivityStack.top()
            if (null != top) {
                try {
                    ActivityStack.pop(top)
                    top.finish()
                } catch (ex: Throwable) {
                    // A failure while closing one screen is swallowed, so the loop goes on with
                    // the rest. The stack trace is printed only in debug builds.
                    if (AppConfig.debug) {
                        ex.printStackTrace()
                    }
                }
            }
        }
    }

    override fun setupImmersionBar() {
        // 沉浸式处理，不处理导航栏
        ImmersionBar.with(this)
            .navigationBarEnable(false)
            .init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded after the superclass call, so the permission presenter can pick up
        // returns from screens it launched.
        permissionPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPermissionRequest() {
        permissionPresenter.apply {
            // The callback is set before the request, so the result goes back to this activity.
            callback = this@SplashActivity
            requestPermissions()
        }
    }

    private companion object {
        fun navigateToHome(activity: SplashActivity) {
            // 跳转到主页面
            val intent = Intent(activity, HomePageActivity::class.java)
            PackageUtils.startActivity(activity, intent)
            activity.finish()
        }
    }

}
