/*
 * Builds the About screen: a debounced back button, an update check through the presenter, and
 * three entries that open WebViewActivity with either a bundled raw page or a remote URL. The
 * version line is read from the package manager. The choice between the "new version" and "already
 * latest" tags comes from one stored boolean, applied at start-up and again whenever a
 * WeekdayRecord arrives on the event bus. The app icon and title carry hidden multi-tap gestures,
 * handled by TapToggleListener, that flip the debug flag or report the packaging channel. Both
 * gestures share ClickCounter's tap count and timestamp.
 */
package com.zalnevan.calendar.module.about

import android.content.pm.PackageManager
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.mcxiaoke.packer.helper.PackerNg
import com.ralrazo.app.core.model.WeekdayRecord
import app.update.HomePresenter
import app.ui.click.DebouncedClickListener
import app.core.AppConfig
import app.eventbus.EventBus
import app.cache.PrefsManager
import app.util.Analytics
import app.util.ClickCounter

import com.zalnevan.calendar.R
import com.zalnevan.calendar.common.widget.MaskableImageView
import com.zalnevan.calendar.module.web.WebViewActivity
import com.dordenia.common.app.KiiBaseActivity

import io.reactivex.functions.Consumer

/**
 * 关于我们页面
 */
class AboutActivity : KiiBaseActivity() {

    private val presenter = HomePresenter(this)

    override fun getLayoutId(): Int {
        return R.layout.about_activity_layout
    }

    override fun subscribeUpdateEvent() {
        // On each WeekdayRecord event the stored flag is re-read rather than taken from the event,
        // so this block and the matching check at the end of onViewInitialized must keep the same
        // key and the same visibility pairing.
        EventBus.register(this, WeekdayRecord::class.java, Consumer {
            val hasNewVersion = PrefsManager.getBoolean("sp_app_has_new_update_key", false)
            if (hasNewVersion) {
                findViewById<ImageView>(R.id.about_us_new_version_tag)?.apply {
                    visibility = View.VISIBLE
                }
                findViewById<TextView>(R.id.about_us_already_new_version_tag)?.apply {
                    visibility = View.GONE
                }
            } else {
                findViewById<ImageView>(R.id.about_us_new_version_tag)?.apply {
                    visibility = View.GONE
                }
                findViewById<TextView>(R.id.about_us_already_new_version_tag)?.apply {
                    visibility = View.VISIBLE
                }
            }
        })
    }

    override fun onViewInitialized() {
        // 返回按键
        findViewById<MaskableImageView>(R.id.about_title_back)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                finish()
            }
        })

        // debug模式开关、渠道号显示
        findViewById<ImageView>(R.id.about_us_icon_view)?.setOnClickListener(TapToggleListener.DEBUG)
        findViewById<TextView>(R.id.about_title_view)?.setOnClickListener(TapToggleListener.CHANNEL)

        // 检查版本更新
        findViewById<ConstraintLayout>(R.id.about_us_version_layout)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                presenter.checkUpdate(true)
            }
        })

        // 隐私政策
        findViewById<ConstraintLayout>(R.id.about_us_privacy_policy_layout)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                // Local pages pass a null URL plus a raw resource id; the feedback entry below
                // does the reverse, passing a URL with 0 as the resource.
                WebViewActivity.start(
                    this@AboutActivity, getString(R.string.about_us_privacy_policy_string), null, R.raw.app_privacy_policy
                )
            }
        })

        // 用户协议
        findViewById<ConstraintLayout>(R.id.about_us_user_agreement_layout)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                WebViewActivity.start(
                    this@AboutActivity, getString(R.string.about_us_user_agreement_string), null, R.raw.app_user_agreement
                )
            }
        })

        // 意见反馈
        findViewById<ConstraintLayout>(R.id.about_us_feedback_layout)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                WebViewActivity.start(
                    this@AboutActivity, getString(R.string.about_us_feedback_string), "http://www.calendar-feedback.example/liuyan/?id=3", 0
                )
            }
        })

        findViewById<TextView>(R.id.about_us_version_info)?.apply {
            // Any failure during the package lookup is swallowed and yields null, so the version
            // text is still set, just formatted with a null name.
            val rawVersionName = try {
                val packageManager = context.packageManager
                val packageInfo = packageManager?.getPackageInfo(context.packageName, PackageManager.GET_CONFIGURATIONS)
                packageInfo?.versionName
            } catch (tr: Throwable) {
                if (AppConfig.debug) tr.printStackTrace()
                null
            }

            text = getString(R.string.about_us_format_version_info, rawVersionName)
        }

        // 是否有新版
        val hasNewVersion = PrefsManager.getBoolean("sp_app_has_new_update_key", false)
        // Exactly one of the two tags is visible: the image when an update is flagged, the text
        // otherwise. A missing key counts as no update.
        if (hasNewVersion) {
            findViewById<ImageView>(R.id.about_us_new_version_tag)?.apply {
                visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.about_us_already_new_version_tag)?.apply {
                visibility = View.GONE
            }
        } else {
            findViewById<ImageView>(R.id.about_us_new_version_tag)?.apply {
                visibility = View.GONE
            }
            findViewById<TextView>(R.id.about_us_already_new_version_tag)?.apply {
                visibility = View.VISIBLE
            }
        }
    }

    override fun getStatusBarView(): View? {
        return findViewById(R.id.about_status_bar)
    }

    /**
     * The constructor is private, so only DEBUG (index 0) and CHANNEL (index 1) exist.
     */
    private class TapToggleListener private constructor(
        private val index: Int
    ) : View.OnClickListener {

        companion object {
            val DEBUG = TapToggleListener(0)
            val CHANNEL = TapToggleListener(1)
        }

        // 连续快速点击计数，两次点击间隔超过300ms则重新计数
        override fun onClick(v: View?) {
            if (index != 0) {
                if (index != 1) {
                    throw NullPointerException()
                }
                // Title path: five taps, each within 300ms of the one before, report the channel.
                // For example, taps at 0, 200, 400, 600 and 800ms give counts 1 through 5, and the
                // fifth reports and resets the count to 0.
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ClickCounter.lastClickTime > 300L) {
                    ClickCounter.clickCount = 1
                } else if (++ClickCounter.clickCount >= 5) {
                    val context = AppConfig.context
                    val channel = try {
                        PackerNg.getChannelOrThrow(context)
                    } catch (tr: Throwable) {
                        if (AppConfig.debug) tr.printStackTrace()
                        null
                    }
                    // If the channel cannot be read, a fixed placeholder name is reported instead.
                    Analytics.report(channel ?: "UMENG_CHANNEL_VALUE")
                    ClickCounter.clickCount = 0
                }
                // The timestamp is stored on every tap, including the one that fired, so each gap
                // is measured from the previous tap.
                ClickCounter.lastClickTime = currentTimeMillis
            } else {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ClickCounter.lastClickTime > 300L) {
                    ClickCounter.clickCount = 1
                } else if (++ClickCounter.clickCount >= 10) {
                    val debugState = AppConfig.debug
                    AppConfig.debug = !debugState
                    Analytics.report("Debug ${if (!debugState) "open" else "close"}")
                    ClickCounter.clickCount = 0
                }
                ClickCounter.lastClickTime = currentTimeMillis
            }
        }
    }
}
