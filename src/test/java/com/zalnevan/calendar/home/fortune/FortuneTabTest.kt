/*
 * Tests the fortune tab hosted alone in a FragmentActivity, with ServerRule's server answering
 * requests. It covers the profile form, the date picker with its solar and lunar tabs, the fortune
 * request and how the result is shown, a stored fortune, failure and retry, and the wheel's touch
 * handling. What the tab does on open depends on what is stored beforehand: no profile shows the
 * form, while a profile with a recent PaperStore fortune shows that fortune without a request. A
 * profile with nothing stored starts a request at once, which is why rule.reply or rule.fail must
 * be primed before the step that sends it. Helpers find views, open pickers, and select wheel rows
 * by their displayed name.
 */
package com.zalnevan.calendar.home.fortune

import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import app.almanac.LunarCalendar
import app.cache.PaperStore
import app.cache.PrefsManager
import app.calendar.event.EventItem
import app.fortune.network.FortuneData
import app.net.ServerRule
import app.net.idleMain
import app.profile.PersonalProfile
import app.profile.ProfileStore
import com.zalnevan.calendar.R
import com.zalnevan.calendar.common.picker.DateSelectPicker
import com.zalnevan.calendar.common.picker.KiiSectionPicker
import com.zalnevan.calendar.common.widget.TabSelectorView
import com.zalnevan.calendar.home.fortune.widget.FortuneTrendView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FortuneTabTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * today fills every field the today section shows. tomorrow has no lucky_item, so its section
     * falls back to 无. days supplies two trend points, the second scoring 90.
     */
    private val fortune = """{"today":{"score":82,"lucky_level":"★★★★★","career":80,"health":40,"love":60,"money":60,
        "lucky_item":"书签","number":"7","color":"红色","lucky_week_day":"星期五","presummary":"诸事顺遂"},
        "tomorrow":{"score":60,"presummary":"宜静"},"days":[{"day":1700000000,"score":70},{"day":1700086400,"score":90}]}"""

    /** The tab as the home screen hosts it: a fragment in a FragmentActivity. */
    private fun openTab(): FragmentActivity {
        // commitNow attaches the fragment synchronously and idleMain runs posted work, so a
        // request the tab starts on creation is already sent when openTab returns.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, FortuneFragment()).commitNow()
        idleMain()
        return activity
    }

    /**
     * Fails the test at the lookup if the id is absent from the current layout.
     */
    private fun <T : View> FragmentActivity.find(id: Int): T = findViewById<T>(id)!!

    private fun View.visible() = visibility == View.VISIBLE

    /**
     * Clicking the birthday field shows the picker under the tag edit_personal_picker, and
     * executing pending transactions makes it findable at once.
     */
    private fun FragmentActivity.picker(): DateSelectPicker {
        find<View>(R.id.fortune_edit_personal_birthday_view).performClick()
        supportFragmentManager.executePendingTransactions()
        return supportFragmentManager.findFragmentByTag("edit_personal_picker") as DateSelectPicker
    }

    /**
     * clear() zeroes every field before year, month and day are set, so the time of day is empty;
     * month is 0-based, as in Calendar.MARCH.
     */
    private fun FragmentActivity.showPicker(year: Int, month: Int, day: Int) = DateSelectPicker().apply {
        setInitialDate(Calendar.getInstance().apply { clear(); set(year, month, day) })
        show(supportFragmentManager, "picker")
    }.also { supportFragmentManager.executePendingTransactions() }

    @Suppress("UNCHECKED_CAST")
    private fun DateSelectPicker.wheel(id: Int) = view!!.findViewById<View>(id) as KiiSectionPicker<EventItem>

    /**
     * Selects by displayed name, so a test need not know how many rows come before it.
     */
    private fun KiiSectionPicker<EventItem>.select(name: String) =
        setValue(getDisplayedValues()!!.indexOfFirst { it.name == name })

    /**
     * The today and tomorrow sections share one layout, so each field id is looked up inside the
     * given section.
     */
    private fun section(activity: FragmentActivity, id: Int, field: Int): String =
        activity.find<ViewGroup>(id).findViewById<TextView>(field)!!.text.toString()

    @Test
    fun fillingTheFormSavesTheProfileAndLoadsTheFortune() {
        val tab = openTab()
        assertTrue(tab.find<View>(R.id.fortune_edit_personal_view).visible())
        tab.find<EditText>(R.id.fortune_edit_personal_name_view).setText("小红")
        tab.find<View>(R.id.fortune_edit_personal_gender_female).performClick()

        // A lunar birthday: the picker converts it to the solar date.
        val picker = tab.picker()
        // Child 1 of the tab selector switches the picker to the lunar calendar before the wheels
        // are set.
        picker.view!!.findViewById<TabSelectorView>(R.id.date_select_tab_selector_view)!!.getChildAt(1).performClick()
        picker.wheel(R.id.date_select_content_wheel_year).select("1990年")
        picker.wheel(R.id.date_select_content_wheel_month).select("五月")
        picker.wheel(R.id.date_select_content_wheel_day).select("初五")
        picker.view!!.findViewById<View>(R.id.date_select_button_confirm)!!.performClick()
        // The expected solar date comes from LunarCalendar itself; the next line formats it as
        // yyyy-MM-dd, adding 1 to Calendar's 0-based month.
        val solar = LunarCalendar.lunarToSolar(1990, 5, 5, false)
        val birthday = "%04d-%02d-%02d".format(solar[Calendar.YEAR], solar[Calendar.MONTH] + 1, solar[Calendar.DAY_OF_MONTH])
        // The field shows the same date with the first dash turned into 年, the second into 月, and
        // 日 appended.
        assertEquals(birthday.replaceFirst("-", "年").replace("-", "月") + "日",
            tab.find<TextView>(R.id.fortune_edit_personal_birthday_view).text.toString())

        // The reply is queued before confirm, because confirming saves the profile and sends the
        // request.
        rule.reply(fortune)
        tab.find<View>(R.id.fortune_edit_personal_confirm_button).performClick()
        idleMain()
        val saved = ProfileStore.getProfile()!!
        // After the female choice the gender reads 2, and lunarBirthday reads true; both are
        // compared as strings.
        assertEquals(listOf("小红", "2", "true"), listOf(saved.personalName, "${saved.personalGender}", "${saved.lunarBirthday}"))
        // The request's birthday field carries the converted solar date, not the lunar one.
        assertEquals(birthday, rule.takeForm()["birthday"])
        assertFalse(tab.find<View>(R.id.fortune_edit_personal_view).visible())
        assertTrue(tab.find<View>(R.id.fortune_personal_info_view).visible())
        assertEquals("小红", tab.find<TextView>(R.id.fortune_detail_user_name_view).text.toString())

        assertTrue(tab.find<View>(R.id.fortune_content_layout).visible())
        assertEquals("今日运势", section(tab, R.id.fortune_today_section, R.id.fortune_one_day_title_view))
        assertEquals("★★★★★", section(tab, R.id.fortune_today_section, R.id.fortune_one_day_score_level))
        assertEquals("书签", section(tab, R.id.fortune_today_section, R.id.fortune_one_day_object_value))
        assertEquals("7", section(tab, R.id.fortune_today_section, R.id.fortune_one_day_number_value))
        assertEquals("红色", section(tab, R.id.fortune_today_section, R.id.fortune_one_day_color_value))
        assertEquals("星期五", section(tab, R.id.fortune_today_section, R.id.fortune_one_day_luck_day_value))
        assertEquals("诸事顺遂", section(tab, R.id.fortune_today_section, R.id.fortune_one_day_desc))
        assertEquals("明日运势", section(tab, R.id.fortune_tomorrow_section, R.id.fortune_one_day_title_view))
        // Tomorrow's reply has no lucky_item, so 无 is shown in its place.
        assertEquals("无", section(tab, R.id.fortune_tomorrow_section, R.id.fortune_one_day_object_value))
        val career = tab.find<ViewGroup>(R.id.fortune_today_section).findViewById<RatingBar>(R.id.fortune_one_day_career_rating_bar)!!
        // The career score of 80 shows as a rating of 4, within 0.01.
        assertEquals(4f, career.rating, 0.01f)
        // getScore(1) is the second days entry, whose score is 90.
        assertEquals(90, tab.find<FortuneTrendView>(R.id.fortune_fifteen_trend).getScore(1))
    }

    @Test
    fun anEmptyNameSavesNothing() {
        val tab = openTab()
        // With no name entered, confirm shows the toast, stores no profile and sends nothing to
        // the server.
        tab.find<View>(R.id.fortune_edit_personal_confirm_button).performClick()
        assertEquals("请填写完整的信息", ShadowToast.getTextOfLatestToast())
        assertNull(ProfileStore.getProfile())
        assertEquals(0, rule.server.requestCount)
    }

    /**
     * A profile saved before openTab makes the tab skip the form; the born month 3 appears later
     * as 03 in the birthday field.
     */
    private fun storeProfile() = ProfileStore.saveProfile(PersonalProfile().apply {
        personalName = "小明"
        bornYear = 1990
        bornMonth = 3
        bornDay = 7
    }, false)

    @Test
    fun aFailedLoadShowsTheEmptyViewAndRetryLoadsAgain() {
        storeProfile()
        // fail() must be set before openTab, because with a stored profile the tab requests the
        // fortune as soon as it opens.
        rule.fail()
        val tab = openTab()
        assertEquals("运势请求失败", ShadowToast.getTextOfLatestToast())
        assertTrue(tab.find<View>(R.id.fortune_empty_layout).visible())

        rule.reply(fortune)
        tab.find<View>(R.id.empty_data_retry_button).performClick()
        idleMain()
        assertTrue(tab.find<View>(R.id.fortune_content_layout).visible())
        // Two requests are counted: the failed one at open and the one sent by retry.
        assertEquals(2, rule.server.requestCount)
    }

    @Test
    fun aRecentFortuneShowsWithoutARequest() {
        storeProfile()
        // The cache uses one key from buildKey: PaperStore holds the fortune and PrefsManager its
        // save time. A time one minute old counts as recent, so the stored colour shows and no
        // request is made.
        val key = ProfileStore.buildKey("fortune")
        PaperStore.write(key, FortuneData().apply { todayFortune = FortuneData.FortuneDetail().apply { luckyColor = "金色" } })
        PrefsManager.putLong(key, System.currentTimeMillis() - 60_000)
        val tab = openTab()
        assertEquals("金色", section(tab, R.id.fortune_today_section, R.id.fortune_one_day_color_value))
        assertEquals(0, rule.server.requestCount)
    }

    @Test
    fun editReopensTheFormWithTheStoredProfile() {
        storeProfile()
        rule.reply(fortune)
        val tab = openTab()
        tab.find<View>(R.id.fortune_detail_edit_information).performClick()
        assertTrue(tab.find<View>(R.id.fortune_edit_personal_view).visible())
        assertEquals("小明", tab.find<EditText>(R.id.fortune_edit_personal_name_view).text.toString())
        assertEquals("1990年03月07日", tab.find<TextView>(R.id.fortune_edit_personal_birthday_view).text.toString())
    }

    @Test
    fun thePickerFollowsLeapMonthsAndKeepsTheDateAcrossCalendars() {
        val tab = openTab()
        // Months are 0-based, so this opens the picker on 2023-03-22 in the solar tab.
        val picker = tab.showPicker(2023, Calendar.MARCH, 22)
        val wheels = listOf(R.id.date_select_content_wheel_year, R.id.date_select_content_wheel_month, R.id.date_select_content_wheel_day)
            .map { picker.wheel(it) }
        val tabs = picker.view!!.findViewById<TabSelectorView>(R.id.date_select_tab_selector_view)!!
        assertEquals(listOf("2023年", "3月", "22日"), wheels.map { it.currentValue!!.name })

        tabs.getChildAt(1).performClick()
        // In the lunar tab that date is the first day of the leap second month. The month wheel
        // lists 闰二月 after 二月, and the day wheel has 29 rows for it.
        assertEquals(listOf("2023年", "闰二月", "初一"), wheels.map { it.currentValue!!.name })
        assertEquals(listOf("正月", "二月", "闰二月", "三月"), wheels[1].getDisplayedValues()!!.take(4).map { it.name })
        assertEquals(29, wheels[2].getDisplayedValues()!!.size)

        // chosen is set by the listener only when confirm is pressed.
        var chosen: Calendar? = null
        picker.listener = object : DateSelectPicker.OnDateSelectListener {
            override fun onDateSelected(date: DateSelectPicker.Selection) {
                chosen = date.toCalendar()
            }
        }
        tabs.getChildAt(0).performClick()
        // Switching back to the solar tab restores 2023年 3月 22日, so the date survives the round
        // trip through the lunar view.
        assertEquals(listOf("2023年", "3月", "22日"), wheels.map { it.currentValue!!.name })
        wheels[2].select("31日")
        picker.view!!.findViewById<View>(R.id.date_select_button_confirm)!!.performClick()
        // Choosing 31日 and confirming hands the listener March 31, 2023, with March as Calendar's
        // 0-based 2.
        assertEquals(listOf(2023, Calendar.MARCH, 31), listOf(chosen!![Calendar.YEAR], chosen!![Calendar.MONTH], chosen!![Calendar.DAY_OF_MONTH]))
    }

    /** How far the wheel rests from a row. */
    private fun offRow(wheel: View): Float = KiiSectionPicker::class.java.let {
        // The private scrollOffset minus baseScrollY is read as the wheel's distance from its
        // resting row, and it is 0 once settled.
        it.getDeclaredField("scrollOffset").apply { isAccessible = true }.getFloat(wheel) -
            it.getDeclaredField("baseScrollY").apply { isAccessible = true }.getFloat(wheel)
    }

    @Test
    fun aTouchThatStopsAFlingThenATapMovesOneRowOrSettles() {
        val tab = openTab()
        val picker = tab.showPicker(2024, Calendar.MARCH, 10)
        idleMain()
        val day = picker.wheel(R.id.date_select_content_wheel_day)
        // The test treats the wheel as five rows high, so a row is a fifth of its height and the
        // centre row spans row*2 to row*3.
        val row = day.height / 5f
        val start = SystemClock.uptimeMillis()
        // Every event shares start as its down time, with at added for the event time, and each
        // event is recycled after dispatch.
        fun touch(action: Int, at: Long, y: Float) =
            MotionEvent.obtain(start, start + at, action, day.width / 2f, y, 0).also { day.dispatchTouchEvent(it) }.recycle()
        // Robolectric draws nothing, so the wheel's scroll steps are taken as each frame would.
        fun frames(count: Int) = repeat(count) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); day.computeScroll() }
        /** Flings the wheel up, then a tap at [y] stops it and is released at once. */
        fun stopFlingAndTap(at: Long, y: Float): Int {
            // Pressing at row 4 and moving up one row every 10 ms until release at row 1 flings
            // the wheel upward.
            touch(MotionEvent.ACTION_DOWN, at, row * 4)
            touch(MotionEvent.ACTION_MOVE, at + 10, row * 3)
            touch(MotionEvent.ACTION_MOVE, at + 20, row * 2)
            touch(MotionEvent.ACTION_UP, at + 30, row)
            // Three frames let the fling move before the next touch stops it.
            frames(3)
            touch(MotionEvent.ACTION_DOWN, at + 60, y)
            // The value at the moment the touch stops the fling is kept for comparison with the
            // final value.
            val stopped = day.getValue()
            // The stop must land at least 1 away from a row, so the later settle starts from
            // between rows.
            assertTrue(Math.abs(offRow(day)) >= 1)
            touch(MotionEvent.ACTION_UP, at + 80, y)
            // A hundred 16 ms frames give the wheel 1.6 s to finish moving.
            frames(100)
            return stopped
        }

        // A tap below the centre moves one row on from where the fling stopped.
        assertEquals(stopFlingAndTap(0, row * 3.5f) + 1, day.getValue())
        // A tap on the centre row settles the wheel on a row.
        stopFlingAndTap(3000, row * 2.5f)
        // After the tap on the centre row, the offset is exactly 0f, so the wheel ended on a row.
        assertEquals(0f, offRow(day))
    }
}
