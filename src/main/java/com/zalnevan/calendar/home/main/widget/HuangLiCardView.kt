package com.zalnevan.calendar.home.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.basic.kit.ext.functions.loadImage
import app.basic.kit.ext.functions.openTab
import app.basic.kit.ext.functions.pickRandom
import app.font.CalendarFonts
import app.calendar.module.home.HomeFragControl
import app.calendar.module.home.main.listener.HuangLiMoreClickListener
import app.calendar.module.home.main.listener.JieClickListener
import app.calendar.module.home.main.listener.YijiClickListener
import app.calendar.module.home.tab.TabType
import app.operation.AdConfig
import app.operation.item.AdItem
import app.framework.core.storage.PrefsCache
import app.framework.core.storage.PrefsManager
import app.db.festival.FestivalEntity
import com.zalnevan.calendar.R
import com.zalnevan.calendar.common.widget.MaskableImageView
import com.qb.ad.sdk.R as SdkR

/**
 * Home almanac card: lunar date font, click handlers for more, yi-ji and solar terms, and an
 * optional random ad.
 */
class HuangLiCardView : LinearLayout {

    private var yijiItems: List<FestivalEntity>? = null

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defaultStyle: Int = 0) : super(context, attrs, defaultStyle) {
        orientation = VERTICAL
        View.inflate(context, SdkR.layout.home_main_huang_card_view, this)
        // 1. 初始化字体
        findViewById<TextView>(R.id.huangli_lunar_date_view)
                ?.typeface = CalendarFonts.huangDateFont
        // 2. 初始化事件
        findViewById<TextView>(R.id.huangli_lunar_more)?.setOnClickListener(HuangLiMoreClickListener(this))
        // 3. 宜忌
        findViewById<LinearLayout>(R.id.huangli_yiji_layout)?.setOnClickListener(YijiClickListener(this))
        // 4. 节气
        findViewById<LinearLayout>(R.id.huangli_lunar_jie_container)
                ?.setOnClickListener(JieClickListener(this, context))
    }

    /**
     * 刷新广告
     */
    fun refreshAdvertise() {
        // Only items in the "yiji_tip" category are collected, and an empty result becomes null,
        // so both cases hide the ad view.
        var adItems: ArrayList<AdItem>? = null
        val adConfig = PrefsCache["sp_operator_adver_data_key"] as AdConfig?
        if (adConfig != null
                && (adConfig.version == null || adConfig.version.isEmpty())) {
            // 广告版本为空时移除缓存
            PrefsManager.remove("sp_operator_adver_data_key")
        } else if (adConfig == null) {
            // The cached config entry is removed when it is absent or its version is empty, but a
            // config read before removal is still used below.
            PrefsManager.remove("sp_operator_adver_data_key")
        }
        if (adConfig?.operations != null && adConfig.operations.size > 0) {
            adItems = ArrayList()
            for (scdCard in adConfig.operations) {
                if ("yiji_tip" == scdCard.category) {
                    adItems.add(scdCard)
                }
            }
            if (adItems.isEmpty()) {
                adItems = null
            }
        }
        if (adItems == null || adItems.isEmpty()) {
            findViewById<MaskableImageView>(R.id.huangli_lunar_advertise_view)?.visibility = View.GONE
        } else {
            // 随机选取一个展示
            val toolItem = pickRandom(adItems)
            findViewById<MaskableImageView>(R.id.huangli_lunar_advertise_view)?.visibility = View.VISIBLE
            findViewById<MaskableImageView>(R.id.huangli_lunar_advertise_view)?.loadImage(toolItem.iconUrl)
            findViewById<MaskableImageView>(R.id.huangli_lunar_advertise_view)?.setOnClickListener {
                // The click opens the item picked at bind time, not a fresh random pick.
                toolItem.open(context)
            }
        }
    }

    companion object {
        /**
         * 切换到黄历页
         */
        @JvmStatic
        fun openHuangLiTab(huangCardView: HuangLiCardView) {
            val context = huangCardView.context
            // The tab switches only when the view's context is a HomeFragControl; otherwise the
            // call does nothing.
            if (context is HomeFragControl) {
                openTab(context, TabType.TAB_TYPE_HUANG)
            }
        }
    }
}
