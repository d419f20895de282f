/*
 * Holds app start until the user accepts the privacy protocol and grants location permission, then
 * opens the home page. An acceptance, stored or given in the dialog, reaches onAccepted through
 * the ProtocolController listener, and onAccepted starts the permission helper. The helper's
 * onPermissionReady schedules navigation, while onRejected finishes every activity on
 * ActivityStack. A switch fetch starts alongside and nothing waits for it.
 */
package com.zalnevan.calendar.splash

import android.content.Intent
import com.gyf.immersionbar.ImmersionBar
import com.zalnevan.calendar.home.HomePageActivity
import com.zalnevan.calendar.splash.protocol.ProtocolKindlyDialog
import com.qb.ad.sdk.R
import com.dordenia.common.app.KiiSplashActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.splash.protocol.StayDialogClickListener
import app.splash.protocol.KindlyDialogClickListener
import app.splash.protocol.ProtocolController
import app.switches.api.SwitchService
import app.switches.api.SwitchObserver
import app.permission.LocationPermissionHelper
import app.core.AppConfig
import app.base.activity.ActivityStack
import app.net.RetrofitHolder
import app.util.PackageUtils
import app.cache.PrefsManager

/**
 * 闪屏界面，主要目标就是强制启动隐私协议弹窗和权限申请
 */
class SplashActivity : KiiSplashActivity(),
    ProtocolController.StateListener,
    LocationPermissionHelper.PermissionCallback
{

    private val protocolPresenter = ProtocolController()
    private val permissionPresenter = LocationPermissionHelper(this)

    override fun getLayoutId(): Int {
        return R.layout.splash_activity
    }

    override fun onViewInitialized() {
        // 发起网络请求
        RetrofitHolder.createService(SwitchService::class.java)
            .fetchSwitches()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SwitchObserver())
        // 协议封装
        protocolPresenter.apply {
            // Inside apply, this is the ProtocolController, so the dialog listeners below are
            // given the controller while the activity registers for its callbacks.
            listener = this@SplashActivity
            // 协议是否同意过
            val protocolConfirm = PrefsManager.getBoolean("protocol_for_user_1.0", false)
            // A stored true flag skips the dialog and goes straight to the permission step.
            if (protocolConfirm) {
                listener?.onAccepted()
            } else {
                val dialog = ProtocolKindlyDialog()
                dialog.cancelable = false
                // Cancel goes to StayDialogClickListener and confirm goes to
                // KindlyDialogClickListener, both bound to the controller and this dialog.
                dialog.cancelListener = StayDialogClickListener(this, dialog, supportFragmentManager)
                dialog.confirmListener = KindlyDialogClickListener(this, dialog)
                dialog.show(supportFragmentManager, "protocol_first")
            }
        }
    }

    override fun onPermissionReady() {
        // 保证闪屏页自启动起至少停留1秒后再跳转主页
        val delay = 1000 - (System.currentTimeMillis() - startTime)
        postDelayed({ navigateToHome(this@SplashActivity) }, delay)
    }

    override fun onRejected() {
        // 遍历关闭栈中的所有界面
        while (!ActivityStack.activities.empty()) {
            // Each top activity is removed from the stack before it is finished; failures are
            // printed only when AppConfig.debug is set.
            val top = ActivityStack.activities.peek()
            if (null != top) {
                try {
                    ActivityStack.removeActivity(top)
                    top.finish()
                } catch (ex: Throwable) {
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
        permissionPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAccepted() {
        permissionPresenter.apply {
            callback = this@SplashActivity
            requestPermissions()
        }
    }

    private companion object {
        fun navigateToHome(activity: SplashActivity) {
            // 跳转到主页面
            val intent = Intent(activity, HomePageActivity::class.java)
            PackageUtils.startActivitySafely(activity, intent)
            // Finishing the splash removes it from the back stack, so pressing back on the home
            // page does not return here.
            activity.finish()
        }
    }

}
