/*
 * A card that shows exactly one of three children: an edit-profile prompt, a fortune view, or an
 * empty view. The constructor runs refreshCard. It checks the profile, then reads a cache under
 * one key: the timestamp in PrefsManager and the data in PaperStore. When the cache is stale or
 * empty, refreshCard shows the empty view and passes on to refreshFortuneContent. That method
 * repeats the same checks and, if it still has no data, calls FortuneRepository.loadFortune with
 * this view as the callback. onSuccess or onError then sets the final visibility.
 */
package com.zalnevan.calendar.home.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.profile.ProfileStore
import app.fortune.network.FortuneData
import app.fortune.network.FortuneRepository
import app.home.main.cards.FortuneEditListener
import app.home.main.cards.FortuneRefreshClickListener
import app.cache.PaperStore
import app.cache.PrefsManager
import app.util.ToastHook
import com.zalnevan.calendar.R
import com.zalnevan.calendar.home.fortune.widget.DayFortuneMainView
import com.zalnevan.calendar.home.fortune.widget.EditPersonalView
import com.qb.ad.sdk.R as SdkR

class FortuneMainView : FrameLayout, FortuneRepository.FortuneCallback {

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
            super(context, attrs, defStyleAttr) {
        View.inflate(context, SdkR.layout.home_main_fortune_card_view, this)
        // 1. 初始化编辑框
        findViewById<EditPersonalView>(R.id.home_main_fortune_card_edit_personal_view)
                ?.setEditPersonalListener(FortuneEditListener(this))
        // 2. 初始化空白视图
        findViewById<FrameLayout>(R.id.home_main_fortune_card_empty_view)
                ?.setOnClickListener(FortuneRefreshClickListener(this))
        // 3. 首次加载
        refreshCard()
    }

    /**
     * Exposes findViewById to outside code, such as the listeners given this view. The caller
     * picks T, and it is not checked here.
     */
    fun <T : View> find(id: Int): T? = findViewById(id)

    /**
     * 刷新卡片
     */
    fun refreshCard() {
        val personalProf = ProfileStore.getProfile()
        // When the profile is missing or fails isValid, only the edit prompt is shown and nothing
        // is loaded.
        if (personalProf == null
                || !personalProf.isValid()) {
            findViewById<EditPersonalView>(R.id.home_main_fortune_card_edit_personal_view)?.visibility = View.VISIBLE
            findViewById<DayFortuneMainView>(R.id.home_main_fortune_card_fortune_view)?.visibility = View.GONE
            findViewById<FrameLayout>(R.id.home_main_fortune_card_empty_view)?.visibility = View.GONE
        } else {
            val fortuneKey = ProfileStore.buildKey("fortune")
            var fortuneData: FortuneData? = null
            // A default of 0 means a missing timestamp always counts as stale, because the current
            // time is far more than 5 minutes after the epoch.
            val lastTime = PrefsManager.getLong(fortuneKey, 0)
            // 300000 ms is 5 minutes. Because of abs, a timestamp up to 5 minutes in the future
            // also counts as fresh; for example, lastTime 200000 ms ahead still passes.
            if (Math.abs(System.currentTimeMillis() - lastTime) <= 300000) {
                // 只有当时间在5分钟以内才使用缓存
                fortuneData = PaperStore.read<FortuneData?>(fortuneKey, null)
            }
            // Without usable data, the empty view is shown first. refreshFortuneContent then
            // repeats the profile and cache checks before starting the load.
            if (fortuneData == null) {
                findViewById<FrameLayout>(R.id.home_main_fortune_card_empty_view)?.visibility = View.VISIBLE
                findViewById<EditPersonalView>(R.id.home_main_fortune_card_edit_personal_view)?.visibility = View.GONE
                findViewById<DayFortuneMainView>(R.id.home_main_fortune_card_fortune_view)?.visibility = View.GONE
                refreshFortuneContent()
            } else {
                findViewById<FrameLayout>(R.id.home_main_fortune_card_empty_view)?.visibility = View.GONE
                findViewById<EditPersonalView>(R.id.home_main_fortune_card_edit_personal_view)?.visibility = View.GONE
                findViewById<DayFortuneMainView>(R.id.home_main_fortune_card_fortune_view)?.visibility = View.VISIBLE
                // 刷新
                findViewById<DayFortuneMainView>(R.id.home_main_fortune_card_fortune_view)
                        ?.bindData(fortuneData.todayFortune, personalProf.personalName + "今日运势")
            }
        }
    }

    /**
     * 刷新运势内容
     */
    fun refreshFortuneContent() {
        // The profile and cache are read again here, not passed in, so this method gives the same
        // result when called on its own rather than from refreshCard.
        val personalProf = ProfileStore.getProfile()
        if (personalProf == null || !personalProf.isValid()) {
            findViewById<EditPersonalView>(R.id.home_main_fortune_card_edit_personal_view)?.visibility = View.VISIBLE
            findViewById<DayFortuneMainView>(R.id.home_main_fortune_card_fortune_view)?.visibility = View.GONE
            findViewById<FrameLayout>(R.id.home_main_fortune_card_empty_view)?.visibility = View.GONE
        } else {
            val fortuneKey = ProfileStore.buildKey("fortune")
            var fortuneData: FortuneData? = null
            val lastTime = PrefsManager.getLong(fortuneKey, 0)
            if (Math.abs(System.currentTimeMillis() - lastTime) <= 300000) {
                // 只有当时间在5分钟以内才使用缓存
                fortuneData = PaperStore.read<FortuneData?>(fortuneKey, null)
            }
            // Unlike refreshCard, this branch leaves visibility unchanged until onSuccess or
            // onError runs.
            if (fortuneData == null) {
                // The result comes back through onSuccess or onError on this view.
                FortuneRepository.loadFortune(this)
            } else {
                findViewById<FrameLayout>(R.id.home_main_fortune_card_empty_view)?.visibility = View.GONE
                findViewById<EditPersonalView>(R.id.home_main_fortune_card_edit_personal_view)?.visibility = View.GONE
                findViewById<DayFortuneMainView>(R.id.home_main_fortune_card_fortune_view)?.visibility = View.VISIBLE
                // 刷新
                findViewById<DayFortuneMainView>(R.id.home_main_fortune_card_fortune_view)
                        ?.bindData(fortuneData.todayFortune, personalProf.personalName + "今日运势")
            }
        }
    }

    /**
     * 错误回调
     */
    override fun onError() {
        // Any failure ends on the empty view. The constructor gave that view a
        // FortuneRefreshClickListener.
        ToastHook.showToast("运势请求失败")
        findViewById<EditPersonalView>(R.id.home_main_fortune_card_edit_personal_view)?.visibility = View.GONE
        findViewById<DayFortuneMainView>(R.id.home_main_fortune_card_fortune_view)?.visibility = View.GONE
        findViewById<FrameLayout>(R.id.home_main_fortune_card_empty_view)?.visibility = View.VISIBLE
    }

    /**
     * 回调函数
     *
     * @param data 运势数据
     */
    override fun onSuccess(data: FortuneData) {
        // 一. 隐藏编辑信息
        findViewById<EditPersonalView>(R.id.home_main_fortune_card_edit_personal_view)?.visibility = View.GONE
        findViewById<DayFortuneMainView>(R.id.home_main_fortune_card_fortune_view)?.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.home_main_fortune_card_empty_view)?.visibility = View.GONE
        // 二. 填充运势信息
        val personalProf = ProfileStore.getProfile()
        // The profile is read again at callback time. If it is now null, the name becomes an empty
        // string and only the suffix is shown.
        findViewById<DayFortuneMainView>(R.id.home_main_fortune_card_fortune_view)
                ?.bindData(data.todayFortune, "${personalProf?.personalName ?: ""}今日运势")
    }
}
