/*
 * Tests the almanac tab hosted alone in a FragmentActivity. It covers today's header and
 * current-hour mark on open, the almanac fields for fixed dates, the previous and next buttons,
 * the date picker, and the hour grid. One fragment instance lives in a field, so show() can set
 * selectedDate and call reload() on the tab that open() attached. Assertions read text views by
 * id. Expected values for fixed dates are written out, while today's are built with LunarCalendar
 * and CalendarUtils.
 */
package com.zalnevan.calendar.home.huang

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.GridView
import android.widget.TextView
import app.almanac.LunarCalendar
import app.calendar.date.CalendarUtils
import app.calendar.event.EventItem
import app.home.dateselect.hourly.HuangHourlyAdapter
import app.net.idleMain
import com.zalnevan.calendar.R
import com.zalnevan.calendar.common.picker.DateSelectPicker
import com.zalnevan.calendar.common.picker.KiiSectionPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HuangTabTest {
    private lateinit var activity: FragmentActivity
    /**
     * open() adds this instance and show() drives it, so open() must run before show().
     */
    private val fragment = HuangFragment()

    /** The tab as the home screen hosts it: a fragment in a FragmentActivity. */
    private fun open() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idleMain()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    /**
     * Takes a 1-based month and subtracts 1 for Calendar; clear() drops the time of day so that
     * only the date is set.
     */
    private fun show(year: Int, month: Int, day: Int) {
        fragment.selectedDate = Calendar.getInstance().apply { clear(); set(year, month - 1, day) }
        fragment.reload()
    }

    /**
     * Formats a date the way the header shows it; for example, 2024-03-01 becomes 2024年03月01日.
     */
    private fun date(calendar: Calendar) =
        "%04d年%02d月%02d日".format(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])

    @Test
    fun openingShowsTodayWithTheCurrentHourMarked() {
        open()
        val now = Calendar.getInstance()
        assertEquals(date(now), text(R.id.huang_tab_number_text_view))
        assertEquals("农历" + LunarCalendar.toLunar(now).fullText, text(R.id.huang_tab_lunar_text_view))
        assertEquals(CalendarUtils.getWeekdayName(now, 0), text(R.id.huangli_modern_chinese_decode_view))
        val adapter = activity.findViewById<GridView>(R.id.huangli_tab_lunar_hourly_grid_view)!!.adapter as HuangHourlyAdapter
        assertEquals(12, adapter.count)
        // Each of the 12 slots spans two hours starting at 23:00, so hour h maps to (h + 1) / 2 %
        // 12. For example, 23 gives 12 % 12 = 0, and 5 gives 3.
        assertEquals((now[Calendar.HOUR_OF_DAY] + 1) / 2 % 12, adapter.selectedIndex)
    }

    @Test
    fun theAlmanacOfKnownDates() {
        open()
        // The first day of the year of the dragon, 2024.
        show(2024, 2, 10)
        assertEquals("农历正月初一", text(R.id.huang_tab_lunar_text_view))
        assertEquals("星期六", text(R.id.huangli_modern_chinese_decode_view))
        assertEquals("甲辰年 丙寅月 甲辰日 【属龙】", text(R.id.huangli_tab_lunar_extra_view))
        assertEquals("嫁娶 祈福 开市 交易 祭祀", text(R.id.huangli_tab_lunar_yi_view))
        assertEquals("造葬 赴任 求医", text(R.id.huangli_tab_lunar_ji_view))
        assertEquals("冲狗(戊戌)煞南", text(R.id.huangli_tab_lunar_chong_view))
        assertEquals("覆灯火", text(R.id.huangli_tab_five_element_value))
        assertEquals("甲不开仓财物耗散 辰不哭泣必主重丧", text(R.id.huangli_tab_pengzu_value))
        assertEquals("占门栖", text(R.id.huangli_tab_god_fetus_value))
        assertEquals("金匮(黄道)", text(R.id.huangli_tab_god_duty_value))
        assertEquals("氐土貉 凶", text(R.id.huangli_tab_stars_value))
        assertEquals(listOf("东北", "东北", "东南"), listOf(R.id.huangli_tab_god_happy_direction,
            R.id.huangli_tab_god_wealth_direction, R.id.huangli_tab_god_bless_direction).map { text(it) })

        // 2000-01-01 falls before 小寒, still in the 子 month of 己卯.
        show(2000, 1, 1)
        assertEquals("己卯年 丙子月 戊午日 【属兔】", text(R.id.huangli_tab_lunar_extra_view))
        assertEquals("冲鼠(壬子)煞北", text(R.id.huangli_tab_lunar_chong_view))
        assertEquals("天上火", text(R.id.huangli_tab_five_element_value))
        assertEquals("司命(黄道)", text(R.id.huangli_tab_god_duty_value))
        // 2024-01-01, a 甲子 Monday.
        show(2024, 1, 1)
        assertEquals("毕月乌 吉", text(R.id.huangli_tab_stars_value))
        assertEquals(listOf("甲子时", "乙丑时"), (activity.findViewById<GridView>(R.id.huangli_tab_lunar_hourly_grid_view)!!
            .adapter as HuangHourlyAdapter).items!!.take(2).map { it.name })
    }

    @Test
    fun previousAndNextDayMoveTheDate() {
        open()
        // 2024 is a leap year, so going back from March 1 reaches February 29, and two steps
        // forward then reach March 2.
        show(2024, 3, 1)
        activity.findViewById<View>(R.id.huangli_back_button)!!.performClick()
        assertEquals("2024年02月29日", text(R.id.huang_tab_number_text_view))
        assertEquals("农历正月二十", text(R.id.huang_tab_lunar_text_view))
        activity.findViewById<View>(R.id.huangli_forword_button)!!.performClick()
        activity.findViewById<View>(R.id.huangli_forword_button)!!.performClick()
        assertEquals("2024年03月02日", text(R.id.huang_tab_number_text_view))
        // The third space-separated part of the extra line is the day entry, compared after its
        // trailing 日 is removed.
        assertEquals("乙丑", text(R.id.huangli_tab_lunar_extra_view).split(" ")[2].removeSuffix("日"))
    }

    @Test
    fun tappingTheDateOpensThePicker() {
        open()
        activity.findViewById<View>(R.id.huang_tab_number_text_view)!!.performClick()
        activity.supportFragmentManager.executePendingTransactions()
        // The click commits the picker under the tag huang_date_picker, and the executed
        // transactions make it findable.
        val picker = activity.supportFragmentManager.findFragmentByTag("huang_date_picker") as DateSelectPicker
        @Suppress("UNCHECKED_CAST")
        val year = picker.view!!.findViewById<View>(R.id.date_select_content_wheel_year) as KiiSectionPicker<EventItem>
        year.setValue(year.getDisplayedValues()!!.indexOfFirst { it.name == "2030年" })
        picker.view!!.findViewById<View>(R.id.date_select_button_confirm)!!.performClick()
        assertTrue(text(R.id.huang_tab_number_text_view).startsWith("2030年"))
        // Once the chosen date is confirmed, the fragment's datePicker field is null again.
        assertEquals(null, fragment.datePicker)
    }

    @Test
    fun tappingAnHourShowsItsSuitAndAvoid() {
        open()
        show(2024, 2, 10)
        val grid = activity.findViewById<GridView>(R.id.huangli_tab_lunar_hourly_grid_view)!!
        // Position 3 is the slot for 05:00 to 06:59, and the info, suitable and avoid texts update
        // for that hour.
        grid.performItemClick(grid, 3, 3)
        assertEquals("卯时 05:00~06:59 冲鸡(辛酉)煞西", text(R.id.huangli_tab_lunar_hourly_info))
        assertEquals("无", text(R.id.huangli_tab_lunar_hourly_yi))
        assertEquals("诸事不宜", text(R.id.huangli_tab_lunar_hourly_ji))
        assertFalse((grid.adapter as HuangHourlyAdapter).items!![3].lucky)
        // Clicking slot 0 moves selectedIndex to 0 and shows that hour's suitable items.
        grid.performItemClick(grid, 0, 0)
        assertEquals("祈福 求财 出行 会友", text(R.id.huangli_tab_lunar_hourly_yi))
        assertEquals(0, (grid.adapter as HuangHourlyAdapter).selectedIndex)
    }
}
