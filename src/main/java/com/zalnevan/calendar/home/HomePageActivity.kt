/*
 * Hosts the home screen's tab bar and swaps one fragment per tab into a shared content container.
 * initTabs wraps the TabLayout in a TabManager, registers the activity as its listener and opens
 * the main tab. Every later selection goes through showTab, which creates the tab's fragment on
 * first use, attaches the bundle and passes it to switchFragment. initData posts a version sync
 * after 100 ms and an update check after 150 ms. Back from any other tab returns to the main tab;
 * on the main tab a second press within 2.5 s finishes the activity.
 */
package com.zalnevan.calendar.home

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import app.almanac.SolarLunarParser
import app.fortune.FortuneListener
import app.calendar.info.CalendarInfoSubscriber
import app.calendar.info.OperationsSubscriber
import app.calendar.info.CalendarApi
import app.calendar.tab.TabManager
import app.calendar.tab.TabType
import app.update.HomePresenter
import app.core.AppConfig
import app.net.RetrofitHolder
import app.cache.PrefsManager
import app.util.ToastHook
import com.zalnevan.calendar.R.id
import com.zalnevan.calendar.home.fortune.FortuneFragment
import com.zalnevan.calendar.home.huang.HuangFragment
import com.zalnevan.calendar.home.main.MainFragment
import com.zalnevan.calendar.home.tab.TabLayout
import com.qb.ad.sdk.R
import com.dordenia.common.app.KiiBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HomePageActivity : KiiBaseActivity(), TabManager.TabSelectListener, FortuneListener {

    /**
     * Tab bar selections reach showTab with only the type, so the chosen fragment's tabArguments
     * are set from showTab's bundle argument.
     */
    override fun onTabSelected(type: TabType) {
        showTab(type)
    }

    /**
     * Sends the locally stored data version strings to two CalendarApi requests and hands the
     * results to the two subscribers. Preference values that are unset are sent as empty strings.
     */
    object VersionSyncTask : Runnable {
        override fun run() {
            val operationsSubscriber = OperationsSubscriber()
            val calendarInfoSubscriber = CalendarInfoSubscriber()
            val calendarApi = RetrofitHolder.createService(CalendarApi::class.java)
            // The operations response is observed on the main thread, while getBaseInfo below both
            // subscribes and observes on the io scheduler.
            calendarApi.getOperations(linkedMapOf<String, String>().apply {
                put("ver_tools", PrefsManager.getString("sp_operator_tools_data_key", null) ?: "")
                put("ver_adver", PrefsManager.getString("sp_operator_adver_data_key", null) ?: "")
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(operationsSubscriber)
            calendarApi.getBaseInfo(linkedMapOf<String, String>().apply {
                // 运营假日标签
                put("ver_holiday", PrefsManager.getString("sp_tab_version_prefix_holiday", null) ?: "")
                // 调休数据
                put("ver_solar_term", SolarLunarParser.getSolarTermRegulateVersion())
                // 首页离线公历节日
                put("ver_fes_common", PrefsManager.getString("sp_tab_version_prefix_festival_fixation", null) ?: "")
                // 首页农历节日相关
                put("ver_fes_extra", PrefsManager.getString("sp_tab_version_prefix_festival_extra", null) ?: "")
                // Like ver_solar_term, this value comes from SolarLunarParser and not from
                // preferences, so it has no empty-string fallback.
                put("ver_lunar_info", SolarLunarParser.getCalendarInfoVersion())
                // 每日宜忌
                put("ver_daily_yi_ji", PrefsManager.getString("sp_tab_version_prefix_daily_suit_avoid", null) ?: "")
                // 时辰宜忌
                put("ver_hourly_yi_ji", PrefsManager.getString("sp_tab_version_prefix_hour_suit_avoid", null) ?: "")
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(calendarInfoSubscriber)
        }

    }

    /**
     * Time of the last back press that showed the exit toast. At 0, the first press on the main
     * tab always exceeds the 2500 ms window and shows the toast.
     */
    private var lastBackPressTime: Long = 0
    /**
     * The tab fragments are created lazily by showTab and then reused. switchFragment hides and
     * shows them instead of replacing them.
     */
    private var mainFragment: MainFragment? = null
    private var huangFragment: HuangFragment? = null
    private var fortuneFragment: FortuneFragment? = null
    /**
     * The fragment switchFragment last committed. onKeyDown and switchFragment compare it by
     * reference.
     */
    private var currentFragment: BaseTabFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.home_activity_layout
    }

    /**
     * Set only in initTabs. showTab reads mTabLayout from it, so showTab must not run before
     * initTabs.
     */
    private lateinit var mTabManager: TabManager

    override fun initTabs() {
        val tabLayout = findViewById<TabLayout>(id.home_page_tab_container)!!
        mTabManager = TabManager(tabLayout)
        mTabManager.listener = this
        // 默认显示主页
        showTab(TabType.TAB_TYPE_MAIN)
    }

    override fun initData() {
        // The sync is posted at 100 ms, and refreshData posts the update check at 150 ms, so the
        // sync task starts first.
        postDelayed(VersionSyncTask, 100L)
        refreshData(false)
    }

    private val presenter = HomePresenter(this)


    /**
     * The refresh flag is passed unchanged to checkUpdate after a 150 ms delay.
     */
    override fun refreshData(refresh: Boolean) {
        postDelayed(Runnable {
            presenter.checkUpdate(refresh)
        }, 150L)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With no tab shown yet, the back key is consumed and nothing happens.
            if (currentFragment == null) {
                return true
            }
            if (currentFragment != mainFragment) {
                showTab(TabType.TAB_TYPE_MAIN)
            } else {
                try {
                    // Example: a press at t=10000 shows the toast and stores 10000. A press at
                    // 11500 gives 1500 ≤ 2500 and finishes. A press at 13000 instead gives 3000
                    // and shows the toast again.
                    if (System.currentTimeMillis() - lastBackPressTime > 2500) {
                        ToastHook.showToast("再按一次退出程序")
                        lastBackPressTime = System.currentTimeMillis()
                    } else {
                        finish()
                    }
                } catch (e: Throwable) {
                    if (AppConfig.debug) {
                        e.printStackTrace()
                    }
                }
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Locks on the activity. A null fragment, or the one already shown, returns early, so choosing
     * the current tab again changes nothing.
     */
    @Synchronized
    private fun switchFragment(fragment: BaseTabFragment?) {
        try {
            if (fragment == null || fragment == currentFragment) {
                return
            }

            val transaction = supportFragmentManager.beginTransaction()
            val lastFragment: Fragment? = currentFragment
            if (lastFragment != null && lastFragment.isAdded) {
                transaction.hide(lastFragment)
            }
            // Flushes earlier commits so isAdded is accurate before choosing between show and add.
            // Otherwise a fragment from a still-pending add could be added a second time.
            supportFragmentManager.executePendingTransactions()
            if (fragment.isAdded) {
                transaction.show(fragment)
            } else {
                // New fragments are tagged with their class's simple name.
                transaction.add(R.id.home_page_content_container, fragment, fragment.javaClass.simpleName)
            }
            transaction.addToBackStack(null)
            // Commits even after the state has been saved. currentFragment is updated right away,
            // before the transaction actually runs.
            transaction.commitAllowingStateLoss()
            currentFragment = fragment

        } catch (throwable: Throwable) {
            if (AppConfig.debug) {
                throwable.printStackTrace()
            }
        }
    }

    /**
     * Tapping the current tab again does nothing.
     */
    override fun onTabReselected(type: TabType) {
        // Do nothing
    }

    /**
     * The tab bar highlight is updated first, even for a type with no fragment (the else branch);
     * switchFragment then returns without a change. tabArguments is overwritten on every call,
     * including with null.
     */
    override fun showTab(type: TabType, bundle: Bundle?) {
        mTabManager.mTabLayout.setCurrentTabType(type)
        val targetFragment = when (type) {
            TabType.TAB_TYPE_MAIN -> {
                if (mainFragment == null) {
                    mainFragment = MainFragment()
                }
                mainFragment
            }
            TabType.TAB_TYPE_HUANG -> {
                if (huangFragment == null) {
                    huangFragment = HuangFragment()
                }
                huangFragment
            }
            TabType.TAB_TYPE_FORTUNE -> {
                if (fortuneFragment == null) {
                    fortuneFragment = FortuneFragment()
                }
                fortuneFragment
            }
            else -> null
        }
        if (targetFragment != null) {
            targetFragment.tabArguments = bundle
        }
        switchFragment(targetFragment)
    }

}
