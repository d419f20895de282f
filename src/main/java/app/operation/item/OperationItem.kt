/*
 * Describes one promoted entry deserialized by Gson, carrying display fields and link fields, and
 * opens its target on request. AdItem and TimedItem extend it, and TimedItem adds start and end
 * values.
 */
package app.operation.item

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.gson.annotations.SerializedName
import com.zalnevan.calendar.module.web.WebViewActivity
import app.core.AppConfig
import app.util.PackageUtils
import java.io.Serializable

/**
 * 一个推广的对象，包含图标、文字描述、打开链接等相关信息的抽象
 */
open class OperationItem : Serializable {

    /**
     * 唯一标志
     */
    @SerializedName("id")
    var id: String? = null

    @SerializedName("code")
    var code: String? = null

    /**
     * 推广类型标志
     */
    @SerializedName("category")
    var category: String? = null


    /**
     * 名称
     */
    @SerializedName("name")
    var name: String? = null


    /**
     * 文案描述
     */
    @SerializedName("desc")
    var desc: String? = null


    /**
     * 入口图URL
     */
    @SerializedName("icon_url")
    var iconUrl: String? = null

    /**
     * 类型：native（原生应用）、web（网页）、download（下载）
     */
    @SerializedName("type")
    var type: String? = null

    /**
     * 目标链接，当type为web时为网页地址，当type为download时为下载地址，当type为native时交给应用内打开
     */
    @SerializedName("url")
    var url: String? = null

    /**
     * 深度链接，可打开时优先使用
     */
    @SerializedName("deep_link")
    var deepLink: String? = null


    /**
     * Uses the deep link first when it is non-empty and PackageUtils reports it can open.
     * Otherwise type picks the route: web opens WebViewActivity with name and url, download sends
     * an ACTION_VIEW intent for url, and native passes url to PackageUtils.open. Any other type,
     * or a null context, does nothing. Any thrown error is caught and printed only when
     * AppConfig.debug is set.
     */
    fun open(context: Context?) {
        try {
            if (context == null) {
                return
            }
            if (!deepLink.isNullOrEmpty() && PackageUtils.canOpen(deepLink)) {
                PackageUtils.open(context, deepLink)
            } else if (type == "web") {
                WebViewActivity.start(context, name, url, 0)
            } else if (type == "download") {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(url)
                PackageUtils.startActivitySafely(context, intent)
            } else if (type == "native") {
                PackageUtils.open(context, url)
            }
        } catch (e: Throwable) {
            if (AppConfig.debug) {
                e.printStackTrace()
            }
        }
    }
}
