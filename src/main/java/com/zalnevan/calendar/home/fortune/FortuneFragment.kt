/*
 * Fortune tab: shows either a profile editor or a summary of the saved profile and, once the
 * profile is valid, fortune sections or an empty state. initViews picks the panel from
 * ProfileStore and wires the editor's confirm, the summary's edit request and the retry button.
 * Fortune data is requested only through updateContent, which runs from confirm, retry or onRetry,
 * not from initViews. For a valid profile, updateContent uses cached FortuneData if its timestamp
 * is under five minutes old; otherwise it calls FortuneRepository.loadFortune with this fragment
 * as the callback. Cached data and callback results both end in showFortune.
 */
package com.zalnevan.calendar.home.fortune

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.profile.PersonalProfile
import app.profile.ProfileStore
import app.fortune.network.FortuneData
import app.fortune.network.FortuneRepository
import app.ui.click.DebouncedClickListener
import app.cache.PaperStore
import app.cache.PrefsManager
import app.util.ToastHook
import com.zalnevan.calendar.home.BaseTabFragment
import com.zalnevan.calendar.home.fortune.widget.DayFortuneView
import com.zalnevan.calendar.home.fortune.widget.EditPersonalView
import com.zalnevan.calendar.home.fortune.widget.FifteenFortuneTrend
import com.zalnevan.calendar.home.fortune.widget.FortuneTrendView
import com.zalnevan.calendar.home.fortune.widget.PersonalInfoView
import com.qb.ad.sdk.R
import kotlin.math.abs

class FortuneFragment : BaseTabFragment(), FortuneRepository.FortuneCallback {

    override fun getLayoutId(): Int {
        return R.layout.home_tab_fragment_fortune
    }

    /**
     * Only sets panel visibility and listeners. It does not touch the fortune content or empty
     * layouts.
     */
    override fun initViews(view: View) {
        // Check current personal state and update UI
        val currentPersonal = ProfileStore.getProfile()
        // A valid stored profile shows the summary panel. A null or invalid one shows the editor,
        // which receives the profile even when it is null.
        if (currentPersonal != null && currentPersonal.isValid()) {
            // User has already set up personal info, show it
            getView()?.findViewById<EditPersonalView>(R.id.fortune_edit_personal_view)?.visibility = View.GONE
            getView()?.findViewById<PersonalInfoView>(R.id.fortune_personal_info_view)?.visibility = View.VISIBLE
            getView()?.findViewById<PersonalInfoView>(R.id.fortune_personal_info_view)?.bindPersonalInfo(currentPersonal)
        } else {
            // User has not set up personal info, show edit view
            getView()?.findViewById<EditPersonalView>(R.id.fortune_edit_personal_view)?.visibility = View.VISIBLE
            getView()?.findViewById<PersonalInfoView>(R.id.fortune_personal_info_view)?.visibility = View.GONE
            getView()?.findViewById<EditPersonalView>(R.id.fortune_edit_personal_view)?.bindPersonal(currentPersonal)
        }

        getView()?.findViewById<EditPersonalView>(R.id.fortune_edit_personal_view)?.run {
            setEditPersonalListener(object : EditPersonalView.PersonalEditListener {
                // Views are switched and bound before saving. The save must come before
                // updateContent, because updateContent re-reads ProfileStore and would otherwise
                // see the old profile.
                override fun onPersonalConfirmed(personal: PersonalProfile) {
                    // Update personal info view
                    getView()?.findViewById<EditPersonalView>(R.id.fortune_edit_personal_view)?.let {
                        it.visibility = View.GONE
                    }
                    getView()?.findViewById<PersonalInfoView>(R.id.fortune_personal_info_view)?.let {
                        it.visibility = View.VISIBLE
                    }
                    getView()?.findViewById<PersonalInfoView>(R.id.fortune_personal_info_view)?.let {
                        it.bindPersonalInfo(personal)
                    }
                    ProfileStore.saveProfile(personal)
                    updateContent()
                }
            })
        }

        getView()?.findViewById<PersonalInfoView>(R.id.fortune_personal_info_view)?.run {
            personalInfoListener = object : PersonalInfoView.PersonalInfoListener {
                // The editor is refilled from ProfileStore, not from the profile currently shown,
                // so it reflects the last saved value.
                override fun onEditRequested() {
                    getView()?.findViewById<EditPersonalView>(R.id.fortune_edit_personal_view)?.let {
                        it.visibility = View.VISIBLE
                    }
                    getView()?.findViewById<PersonalInfoView>(R.id.fortune_personal_info_view)?.let {
                        it.visibility = View.GONE
                    }
                    getView()?.findViewById<EditPersonalView>(R.id.fortune_edit_personal_view)?.bindPersonal(ProfileStore.getProfile())
                }
            }
        }

        // Retry runs the same path as onRetry; DebouncedClickListener filters repeated taps.
        getView()?.findViewById<TextView>(R.id.empty_data_retry_button)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                updateContent()
            }
        })
    }
    
    /**
     * Returns null while the fragment has no view.
     */
    override fun getStatusView(): View? {
        return view?.findViewById(R.id.fortune_tab_status_view)
    }
    
    override fun onRetry() {
        updateContent()
    }

    /**
     * Re-checks the stored profile on every call, so panel visibility always follows ProfileStore
     * and not the views' current state.
     */
    private fun updateContent() {
        val checkPersonal = ProfileStore.getProfile()
        // Check current personal state and update UI
        if (checkPersonal == null || !checkPersonal.isValid()) {
            // Without a valid profile, both the empty layout and the content layout are hidden, so
            // only the editor is visible.
            getView()?.findViewById<EditPersonalView>(R.id.fortune_edit_personal_view)?.run {
                visibility = View.VISIBLE
            }
            getView()?.findViewById<PersonalInfoView>(R.id.fortune_personal_info_view)?.run {
                visibility = View.GONE
            }

            getView()?.findViewById<EditPersonalView>(R.id.fortune_edit_personal_view)?.run {
                bindPersonal(checkPersonal)
            }

            getView()?.findViewById<View>(R.id.fortune_empty_layout)?.run {
                visibility = View.GONE
            }
            getView()?.findViewById<LinearLayout>(R.id.fortune_content_layout)?.run {
                visibility = View.GONE
            }
        } else {
            getView()?.findViewById<EditPersonalView>(R.id.fortune_edit_personal_view)?.run {
                visibility = View.GONE
            }
            getView()?.findViewById<PersonalInfoView>(R.id.fortune_personal_info_view)?.run {
                visibility = View.VISIBLE
            }

            getView()?.findViewById<PersonalInfoView>(R.id.fortune_personal_info_view)?.run {
                bindPersonalInfo(checkPersonal)
            }

            var cachedFortuneData: FortuneData? = null
            // A missing timestamp reads as 0, so the cache is skipped. The same "fortune" key
            // names both this preference and the PaperStore entry below.
            val lastSyncTime = PrefsManager.getLong(ProfileStore.buildKey("fortune"), 0L)
            // 300000 ms window. Example: saved at 12:00:00 and checked at 12:04:00 gives 240000,
            // so the cache is read; at 12:06:00 it gives 360000, so a reload follows. Because of
            // abs, a timestamp more than five minutes in the future also counts as stale.
            if (abs(System.currentTimeMillis() - lastSyncTime) > 5 * 60 * 1000) {
                cachedFortuneData = null
            } else {
                // Read only inside the five-minute window; a null result falls through to a fresh
                // FortuneRepository request.
                cachedFortuneData = PaperStore.read<FortuneData?>(ProfileStore.buildKey("fortune"), null)
            }
            if (cachedFortuneData == null) {
                FortuneRepository.loadFortune(this)
            } else {
                showFortune(cachedFortuneData)
            }

        }
    }

    /**
     * Null means no data: the empty layout replaces the content, and no section is bound.
     */
    private fun showFortune(fortuneData: FortuneData?) {
        if (fortuneData == null) {
            // 显示暂无数据
            getView()?.findViewById<View>(R.id.fortune_empty_layout)?.run {
                visibility = View.VISIBLE
            }
            getView()?.findViewById<LinearLayout>(R.id.fortune_content_layout)?.run {
                visibility = View.GONE
            }
            return
        }

        getView()?.findViewById<View>(R.id.fortune_empty_layout)?.run {
            visibility = View.GONE
        }
        getView()?.findViewById<LinearLayout>(R.id.fortune_content_layout)?.run {
            visibility = View.VISIBLE
        }
        // 今日运势
        getView()?.findViewById<DayFortuneView>(R.id.fortune_today_section)?.run {
            bindData(fortuneData.todayFortune, "今日运势")
        }
        // 明日运势
        getView()?.findViewById<DayFortuneView>(R.id.fortune_tomorrow_section)?.run {
            bindData(fortuneData.tomorrowFortune, "明日运势")
        }
        // 运势走势图
        getView()?.findViewById<FifteenFortuneTrend>(R.id.fortune_trend_section)?.run {
            // The trend chart is nested inside the FifteenFortuneTrend section and receives
            // dailyScore.
            findViewById<FortuneTrendView>(R.id.fortune_fifteen_trend)?.let {
                it.setTrendDate(fortuneData.dailyScore)
            }
        }
    }

    override fun onSuccess(data: FortuneData) {
        showFortune(data)
    }

    /**
     * After the toast, falls back to the empty-data layout, the same as null data.
     */
    override fun onError() {
        ToastHook.showToast("运势请求失败")
        showFortune(null)
    }
}
