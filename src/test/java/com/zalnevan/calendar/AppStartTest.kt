/*
 * Drives the calendar app's start under Robolectric, with ServerRule's server answering requests.
 * It covers the splash consent dialogs, the permission requests, the delayed move to the home
 * screen, the home tabs and the back key, and the version exchange with the server. Helpers start
 * the splash, tap dialog buttons by fragment tag, and answer permission requests through the
 * activity's own result dispatch. They also advance the main looper to see which activity is
 * queued next. PrefsManager values written by one start stay in place for later starts within the
 * same test, which is how the repeat-start cases are built.
 */
package com.zalnevan.calendar

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import app.cache.PaperStore
import app.cache.PrefsManager
import app.calendar.cache.HolidayCache
import app.core.AppConfig
import app.net.ServerRule
import app.net.idleMain
import app.operation.OperationConfig
import com.zalnevan.calendar.home.HomePageActivity
import com.zalnevan.calendar.home.fortune.FortuneFragment
import com.zalnevan.calendar.home.huang.HuangFragment
import com.zalnevan.calendar.home.main.MainFragment
import com.zalnevan.calendar.home.tab.TabLayout
import com.zalnevan.calendar.module.about.AboutActivity
import com.zalnevan.calendar.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * Cast to Application because answer() needs the shadow application to grant permissions.
     */
    private val app get() = AppConfig.context as Application

    /**
     * rule.route() with no routes is called before every start. setup() takes the splash through
     * create, start and resume, and executing pending transactions makes any dialog it committed
     * findable by tag at once.
     */
    private fun start(): SplashActivity {
        rule.route()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.supportFragmentManager.executePendingTransactions()
        return splash
    }

    /**
     * The !! chain fails the test if the tagged dialog, its view or the button is missing. Pending
     * transactions run afterwards, so a dialog the click dismisses or replaces is already gone or
     * present for the next check.
     */
    private fun SplashActivity.tap(tag: String, id: Int) {
        supportFragmentManager.findFragmentByTag(tag)!!.view!!.findViewById<View>(id)!!.performClick()
        supportFragmentManager.executePendingTransactions()
    }

    /** Answers the permission dialog the app shows, as the system delivers the answer. */
    private fun SplashActivity.answer(result: Int) {
        // Uses the latest recorded request, so a second answer responds to whatever the app asked
        // after the first one.
        val request = shadowOf(this).lastRequestedPermission
        // Only a grant changes the shadow application's permission state; a denial leaves the
        // permissions ungranted.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(*request.requestedPermissions)
        // The intent holds the permission names and one result per name; for example, two names
        // answered with DENIED give [DENIED, DENIED].
        val data = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size) { result })
        // dispatchRequestPermissionsResult is not public, so it is reached by reflection, letting
        // Activity's own dispatch deliver the result to the activity's callbacks.
        Activity::class.java.getDeclaredMethod("dispatchRequestPermissionsResult", Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(this, request.requestCode, data)
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * Advances the main looper by millis, then peeks at the next activity the shadow has queued;
     * peeking leaves it queued. Looper time adds up across calls, so 500 ms and then 600 ms check
     * the state 1100 ms after the answer.
     */
    private fun SplashActivity.homeAfter(millis: Long): Boolean {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)
        val next = shadowOf(this).peekNextStartedActivity()
        return next?.component?.className == HomePageActivity::class.java.name
    }

    @Test
    fun firstStartAsksConsentThenPermissionsThenOpensHome() {
        val splash = start()
        assertNotNull(splash.supportFragmentManager.findFragmentByTag("protocol_first"))
        splash.tap("protocol_first", R.id.protocol_dialog_confirm_view)
        // Confirming stores the consent flag under protocol_for_user_1.0 at once, and the
        // phone-state permission request follows.
        assertTrue(PrefsManager.getBoolean("protocol_for_user_1.0", false))
        assertTrue(shadowOf(splash).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.READ_PHONE_STATE))
        splash.answer(PackageManager.PERMISSION_GRANTED)
        // Home is not started within 500 ms of the grant but is by 1100 ms, which bounds the
        // splash delay between the two.
        assertFalse(splash.homeAfter(500))
        assertTrue(splash.homeAfter(600))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun disagreeingAsksAgainAndLeavingClosesEveryScreen() {
        // The about screen is opened first so the test can show that leaving from the splash
        // finishes other open activities as well.
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val splash = start()
        splash.tap("protocol_first", R.id.protocol_dialog_cancel_view)
        assertNull(splash.supportFragmentManager.findFragmentByTag("protocol_first"))
        // Cancelling the first dialog replaces it with protocol_stay. Cancelling that one finishes
        // both the splash and the about screen, and the flag stays unset.
        splash.tap("protocol_stay", R.id.protocol_dialog_cancel_view)
        assertTrue(splash.isFinishing)
        assertTrue(about.isFinishing)
        assertFalse(PrefsManager.getBoolean("protocol_for_user_1.0", false))

        // Because the flag was never stored, a new start shows protocol_first again; confirming in
        // protocol_stay this time stores the flag and keeps the splash open.
        val again = start()
        again.tap("protocol_first", R.id.protocol_dialog_cancel_view)
        again.tap("protocol_stay", R.id.protocol_dialog_confirm_view)
        assertTrue(PrefsManager.getBoolean("protocol_for_user_1.0", false))
        assertFalse(again.isFinishing)
        again.answer(PackageManager.PERMISSION_GRANTED)
        assertTrue(again.homeAfter(1100))
    }

    @Test
    fun aLaterStartSkipsTheDialogAndARefusalWaitsFiveDays() {
        // With consent already stored, no dialog appears, and the first denial answers the request
        // made straight after start.
        PrefsManager.putBoolean("protocol_for_user_1.0", true)
        val splash = start()
        assertNull(splash.supportFragmentManager.findFragmentByTag("protocol_first"))
        splash.answer(PackageManager.PERMISSION_DENIED)
        // The location check asks once more; refusing it starts the five-day pause.
        assertFalse(shadowOf(splash).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.READ_PHONE_STATE))
        splash.answer(PackageManager.PERMISSION_DENIED)
        // Any stored value above 0 shows that the refusal time was written and the pause has
        // begun.
        assertTrue(PrefsManager.getLong("last_refuse_location_permission_time_key", 0) > 0)
        assertTrue(splash.homeAfter(1100))

        // Within the pause, no location request follows the first denial, so the latest request
        // still includes READ_PHONE_STATE.
        val next = start()
        next.answer(PackageManager.PERMISSION_DENIED)
        assertTrue(shadowOf(next).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.READ_PHONE_STATE))
        assertTrue(next.homeAfter(1100))

        // Once the pause is over the app asks again, and a new refusal starts a new pause.
        val sixDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6)
        // Six days back lies outside the five-day pause, so the location request comes again and
        // its denial stores a newer time.
        PrefsManager.putLong("last_refuse_location_permission_time_key", sixDaysAgo)
        val later = start()
        later.answer(PackageManager.PERMISSION_DENIED)
        later.answer(PackageManager.PERMISSION_DENIED)
        assertTrue(PrefsManager.getLong("last_refuse_location_permission_time_key", 0) > sixDaysAgo)
    }

    /**
     * Opens home directly, without the splash, and lets one second of main-looper work run before
     * returning.
     */
    private fun openHome(): HomePageActivity {
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        return home
    }

    /**
     * After the click, pending transactions and idleMain run so that the switched fragment is
     * shown before the caller checks.
     */
    private fun HomePageActivity.tab(index: Int) {
        findViewById<TabLayout>(R.id.home_page_tab_container)!!.tabContainer.getChildAt(index).performClick()
        supportFragmentManager.executePendingTransactions()
        idleMain()
    }

    /**
     * singleOrNull gives null when no fragment, or more than one, is added and visible, so each
     * type check also proves only one tab shows.
     */
    private fun HomePageActivity.shown(): Fragment? =
        supportFragmentManager.fragments.singleOrNull { it.isAdded && !it.isHidden }

    @Test
    fun homeSwitchesItsThreeTabsAndBackLeavesInTwoPresses() {
        rule.route()
        val home = openHome()
        assertEquals(3, home.findViewById<TabLayout>(R.id.home_page_tab_container)!!.tabContainer.childCount)
        assertTrue(home.shown() is MainFragment)
        home.tab(1)
        val huang = home.shown()
        assertTrue(huang is HuangFragment)
        home.tab(2)
        assertTrue(home.shown() is FortuneFragment)
        home.tab(1)
        // Returning to tab 1 shows the same HuangFragment instance, and the count below finds one
        // fragment per tab, so tabs are hidden and reshown rather than recreated.
        assertTrue(home.shown() === huang)
        assertEquals(3, home.supportFragmentManager.fragments.count { it is MainFragment || it is HuangFragment || it is FortuneFragment })

        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first back from a non-main tab returns to MainFragment. The second back shows the
        // toast and keeps the activity, and the third finishes it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        home.supportFragmentManager.executePendingTransactions()
        assertTrue(home.shown() is MainFragment)
        assertFalse(home.isFinishing)
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(home.isFinishing)
    }

    @Test
    fun homeSendsTheStoredVersionsAndImportsWhatComesBack() {
        PrefsManager.putString("sp_operator_tools_data_key", "t1")
        PrefsManager.putString("sp_tab_version_prefix_holiday", "h1")
        // The stored versions t1 and h1 must be posted, and the replies carry t2 and h2 plus data
        // to import.
        rule.route(
            "/api/operations/all" to """{"tools":{"version":"t2","operations":[{"id":"1","category":"tools_hot","name":"解梦"}]}}""",
            "/api/calender/baseinfo" to """{"holiday":{"version":"h2","data":[{"year":2024,"rest":["1001"]}]}}"""
        )
        openHome()
        // All recorded requests are taken in order, and only POSTs under /api/ are kept, keyed by
        // path; associate keeps the last body when a path repeats.
        val forms = (0 until rule.server.requestCount).map { rule.server.takeRequest() }
            .filter { it.path!!.startsWith("/api/") && it.method == "POST" }
            .associate { it.path to it.body.readUtf8() }
        assertTrue(forms["/api/operations/all"]!!.contains("ver_tools=t1"))
        assertTrue(forms["/api/calender/baseinfo"]!!.contains("ver_holiday=h1"))
        // One key serves two stores: PrefsManager holds the version string t2, and PaperStore
        // holds the parsed tools config.
        assertEquals("t2", PrefsManager.getString("sp_operator_tools_data_key", null))
        assertEquals("解梦", PaperStore.read<OperationConfig.ToolConfig?>("sp_operator_tools_data_key", null)!!.operations!![0].name)
        assertEquals("h2", PrefsManager.getString("sp_tab_version_prefix_holiday", null))
        // The rest entry 1001 for 2024 is read back as HolidayCache.get(2024, 10, 1) returning 0.
        assertEquals(0, HolidayCache.get(2024, 10, 1))
    }
}
