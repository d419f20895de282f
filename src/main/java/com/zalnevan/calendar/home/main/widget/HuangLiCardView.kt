/*
 * A vertical almanac card. It sets a custom font on the lunar date and attaches listeners, each
 * built around this view, to the "more" link, the yi-ji area and the solar-term area.
 * refreshAdvertise reads an ad config from PaperStore and keeps only its yiji_tip items. It shows
 * one of them at random, with a Glide-loaded icon and a click that opens it; with no items, the ad
 * image is hidden. openHuangLiTab is a static helper that switches tabs through the hosting
 * context.
 */
package com.zalnevan.calendar.home.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import app.font.CalendarFonts
import app.fortune.FortuneListener
import app.home.main.cards.HuangLiCardSecondaryListener
import app.home.main.cards.HuangLiLinkClickListener
import app.home.main.cards.HuangLiCardActionListener
import app.calendar.tab.TabType
import app.operation.OperationConfig.AdConfig
import app.operation.item.AdItem
import app.cache.PaperStore
import app.cache.PrefsManager
import app.db.festival.FestivalEntity
import com.zalnevan.calendar.R
import com.zalnevan.calendar.common.widget.MaskableImageView
import com.qb.ad.sdk.R as SdkR

class HuangLiCardView : LinearLayout {

    var yijiItems: List<FestivalEntity>? = null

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
        findViewById<TextView>(R.id.huangli_lunar_more)?.setOnClickListener(HuangLiCardSecondaryListener(this))
        // 3. 宜忌
        findViewById<LinearLayout>(R.id.huangli_yiji_layout)?.setOnClickListener(HuangLiCardActionListener(this))
        // 4. 节气
        findViewById<LinearLayout>(R.id.huangli_lunar_jie_container)
                ?.setOnClickListener(HuangLiLinkClickListener(this, context))
    }

    /**
     * 刷新广告
     */
    fun refreshAdvertise() {
        var adItems: ArrayList<AdItem>? = null
        val adConfig = PaperStore.read<AdConfig?>("sp_operator_adver_data_key", null)
        // A config with an empty version, or no config at all, removes the PrefsManager entry
        // under the same key. The config already read is still used below.
        if (adConfig != null
                && adConfig.version.isNullOrEmpty()) {
            // 广告版本为空时移除缓存
            PrefsManager.remove("sp_operator_adver_data_key")
        } else if (adConfig == null) {
            PrefsManager.remove("sp_operator_adver_data_key")
        }
        // The negated check is true only when both the config and its operations are non-null and
        // non-empty, which is what lets the !! below hold.
        if (!adConfig?.operations.isNullOrEmpty()) {
            adItems = ArrayList()
            for (adItem in adConfig!!.operations!!) {
                if ("yiji_tip" == adItem.category) {
                    adItems.add(adItem)
                }
            }
            // Mapping "no yiji_tip items" to null means the ad is hidden below.
            if (adItems.isEmpty()) {
                adItems = null
            }
        }
        // The else branch is reached only with a non-empty list, so random() cannot throw. With 3
        // matching items, each one has a 1 in 3 chance on every call.
        if (adItems == null || adItems.isEmpty()) {
            findViewById<MaskableImageView>(R.id.huangli_lunar_advertise_view)?.visibility = View.GONE
        } else {
            // 随机选取一个展示
            val toolItem = adItems.random()
            findViewById<MaskableImageView>(R.id.huangli_lunar_advertise_view)?.visibility = View.VISIBLE
            // Glide loads the picked item's icon into the image view, so every refresh can show a
            // different ad.
            findViewById<MaskableImageView>(R.id.huangli_lunar_advertise_view)?.let { Glide.with(it).load(toolItem.iconUrl).into(it) }
            // The click handler captures the picked item, so it opens the ad whose icon is shown.
            findViewById<MaskableImageView>(R.id.huangli_lunar_advertise_view)?.setOnClickListener {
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
            // The tab switches only when the view's context is a FortuneListener; otherwise the
            // call does nothing.
            if (context is FortuneListener) {
                context.showTab(TabType.TAB_TYPE_HUANG)
            }
        }
    }
}
