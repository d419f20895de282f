/*
 * Shows the almanac for selectedDate and the twelve two-hour periods. reload works out the lunar
 * date, the day's stem-branch number from 0 to 59, the month and year stem-branch from the month
 * ordinal, and fills every text from AlmanacData. The day number is stored in dayGanZhi, which
 * hourGanZhi and showHour reuse, so an hour shown before the first reload is computed for day 0.
 * The arrow buttons step one day within CalendarUtils.isInRange; tapping the date opens a
 * DateSelectPicker with HuangDateListener; tapping an hour calls showHour.
 */
package com.zalnevan.calendar.home.huang

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.TextView
import app.almanac.AlmanacData
import app.almanac.LunarCalendar
import app.calendar.date.CalendarUtils
import app.font.CalendarFonts
import app.home.dateselect.HuangDateListener
import app.home.dateselect.hourly.HuangHourlyAdapter
import com.dordenia.database.internal.AppDatabase
import com.zalnevan.calendar.R
import com.zalnevan.calendar.common.picker.DateSelectPicker
import com.zalnevan.calendar.home.BaseTabFragment
import java.util.Calendar

/**
 * 老黄历: the almanac of [selectedDate], worked out from the lunar calendar and AlmanacData's
 * tables, with the twelve hours and their 宜忌.
 */
class HuangFragment : BaseTabFragment() {
    /**
     * Read by reload and moveDay and passed to the picker as its initial date.
     */
    var selectedDate: Calendar = Calendar.getInstance()
    /**
     * Kept so an open picker is dismissed before a new one is shown.
     */
    var datePicker: DateSelectPicker? = null

    private var hourlyAdapter: HuangHourlyAdapter? = null
    /**
     * Position in the 60-day cycle: its value mod 10 is the stem and mod 12 the branch.
     */
    private var dayGanZhi = 0

    override fun getLayoutId(): Int = R.layout.home_tab_fragment_huang

    override fun getStatusView(): View? = view?.findViewById(R.id.huang_tab_status_view)

    override fun initViews(view: View) {
        view.findViewById<TextView>(R.id.huang_tab_number_text_view)?.typeface = CalendarFonts.huangDateFont
        view.findViewById<View>(R.id.huangli_back_button)?.setOnClickListener { moveDay(-1) }
        view.findViewById<View>(R.id.huangli_forword_button)?.setOnClickListener { moveDay(1) }
        val openPicker = View.OnClickListener {
            val activity = activity as? FragmentActivity ?: return@OnClickListener
            // Only one picker is kept open.
            datePicker?.dismissAllowingStateLoss()
            datePicker = DateSelectPicker().also {
                it.listener = HuangDateListener(this)
                it.setInitialDate(selectedDate)
                it.show(activity.supportFragmentManager, "huang_date_picker")
            }
        }
        view.findViewById<View>(R.id.huang_tab_number_text_view)?.setOnClickListener(openPicker)
        view.findViewById<View>(R.id.huang_tab_lunar_text_view)?.setOnClickListener(openPicker)
        hourlyAdapter = HuangHourlyAdapter(view.context)
        view.findViewById<GridView>(R.id.huangli_tab_lunar_hourly_grid_view)?.apply {
            adapter = hourlyAdapter
            // The grid position is the hour index, 0 for 子 to 11 for 亥.
            onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ -> showHour(position) }
        }
    }

    override fun onRetry() {
        reload()
    }

    private fun moveDay(days: Int) {
        // A clone is moved, so a date outside the range leaves selectedDate unchanged and nothing
        // reloads.
        val next = (selectedDate.clone() as Calendar).apply { add(Calendar.DATE, days) }
        if (CalendarUtils.isInRange(next)) {
            selectedDate = next
            reload()
        }
    }

    /**
     * Shows every line of the almanac for [selectedDate]; the current hour is marked when the date
     * is today.
     */
    fun reload() {
        // Without a view nothing is shown, and dayGanZhi keeps its old value.
        val root = view ?: return
        val year = selectedDate.get(Calendar.YEAR)
        // Calendar's 0-based month is passed to solarToLunar and toDateSerial as is.
        val month = selectedDate.get(Calendar.MONTH)
        val day = selectedDate.get(Calendar.DAY_OF_MONTH)
        val lunar = LunarCalendar.solarToLunar(year, month, day)
        // The day's stem-branch counts on from the date serial; months and years change at the
        // solar terms, so both come from the month ordinal (1900's 寅 month is 戊寅, year 庚子).
        dayGanZhi = LunarCalendar.toDateSerial(year, month, day) % 60
        val monthOrdinal = LunarCalendar.getMonthOrdinal(year, month, day)
        // Twelve ordinals make a year, and floorDiv rounds down: ordinal 14 gives 36, 26 gives 37,
        // and 13 gives 35.
        val yearGanZhi = Math.floorMod(Math.floorDiv(monthOrdinal - 14, 12) + 36, 60)
        val stem = dayGanZhi % 10
        val branch = dayGanZhi % 12
        // The month branch repeats every twelve ordinals, whatever the year.
        val monthBranch = monthOrdinal % 12

        fun text(id: Int, value: CharSequence?) {
            root.findViewById<TextView>(id)?.text = value
        }
        // Shown with a 1-based month, for example 2024年02月10日.
        text(R.id.huang_tab_number_text_view, "%04d年%02d月%02d日".format(year, month + 1, day))
        text(R.id.huang_tab_lunar_text_view, "农历" + lunar.fullText)
        text(R.id.huangli_modern_chinese_decode_view, CalendarUtils.getWeekdayName(selectedDate, 0))
        text(
            R.id.huangli_tab_lunar_extra_view,
            "${AlmanacData.ganZhi(yearGanZhi)}年 ${AlmanacData.ganZhi(monthOrdinal)}月 " +
                "${AlmanacData.ganZhi(dayGanZhi)}日 【属${AlmanacData.zodiacAnimals[yearGanZhi % 12]}】"
        )
        // When no entry is found, both lines show 无.
        val suitAvoid = AlmanacData.findSuitAvoid(monthOrdinal, LunarCalendar.toDateSerial(year, month, day))
        text(R.id.huangli_tab_lunar_yi_view, suitAvoid?.getYi() ?: "无")
        text(R.id.huangli_tab_lunar_ji_view, suitAvoid?.getJi() ?: "无")
        text(R.id.huangli_tab_lunar_chong_view, clash(stem, branch))
        // 纳音: one name for each pair of days; its element from the stem and branch numbers.
        val element = (stem / 2 + 1 + branch % 6 / 2 + 1) % 5
        text(R.id.huangli_tab_five_element_value, AlmanacData.naYinElements[dayGanZhi / 2] + AlmanacData.fiveElements[element])
        text(R.id.huangli_tab_pengzu_value, AlmanacData.stemProverbs[stem] + " " + AlmanacData.branchProverbs[branch])
        text(R.id.huangli_tab_god_fetus_value, AlmanacData.dwellingSpots[stem % 5] + AlmanacData.kitchenSpots[branch % 6])
        text(R.id.huangli_tab_god_duty_value, dutyGod(monthBranch, branch))
        text(R.id.huangli_tab_stars_value, mansion(branch).replace("-", " "))
        text(R.id.huangli_tab_god_happy_direction, AlmanacData.directionNamesAlt[stem % 5])
        text(R.id.huangli_tab_god_wealth_direction, AlmanacData.directionNames[stem / 2])
        text(R.id.huangli_tab_god_bless_direction, AlmanacData.directionCodes[stem])

        val today = CalendarUtils.isSameDay(selectedDate, Calendar.getInstance())
        // Each period starts at an odd hour, so 23:00 gives (23 + 1) / 2 % 12 = 0, 00:00 gives 0,
        // and 01:00 gives 1.
        val currentHour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) / 2 % 12
        hourlyAdapter?.apply {
            // The list is rebuilt on every reload, and an hour is lucky when its character in the
            // day's pattern row is 吉.
            items = (0 until 12).map { hour ->
                HuangHourlyAdapter.HourlyItem().apply {
                    index = hour
                    name = AlmanacData.ganZhi(hourGanZhi(hour)) + "时"
                    time = HuangHourlyAdapter.hourRanges[hour]
                    lucky = AlmanacData.luckPatterns[dayGanZhi][hour] == '吉'
                }
            }
        }
        // Other days open on 子, index 0.
        showHour(if (today) currentHour else 0)
    }

    private fun hourGanZhi(hour: Int): Int {
        // 甲己日 starts at 甲子时, 乙庚日 at 丙子时, and so on.
        val hourStem = (dayGanZhi % 10 % 5 * 2 + hour) % 10
        // The stem 2k + hour has the hour's parity, and a stem and branch of equal parity always
        // meet once in the 60 cycle, so first finds a match for each of the twelve hours.
        return (0 until 60).first { it % 10 == hourStem && it % 12 == hour }
    }

    /** The hour's stem-branch, clash and 宜忌. */
    private fun showHour(hour: Int) {
        // The grid marks the selection even when the fragment has no view.
        hourlyAdapter?.apply {
            selectedIndex = hour
            notifyDataSetChanged()
        }
        val root = view ?: return
        val ganZhi = hourGanZhi(hour)
        root.findViewById<TextView>(R.id.huangli_tab_lunar_hourly_info)?.text =
            "${HuangHourlyAdapter.chineseHourNames[hour]} ${HuangHourlyAdapter.hourRanges[hour]} ${clash(ganZhi % 10, hour)}"
        // The hour's 宜忌 is looked up by hour index and the day's cycle number; dots are shown as
        // spaces, and null or empty text as 无.
        val suitAvoid = AppDatabase.instance().hourSuitAvoidDao().find(hour, dayGanZhi)
        root.findViewById<TextView>(R.id.huangli_tab_lunar_hourly_yi)?.text = suitAvoid?.yi.let { if (it.isNullOrEmpty()) "无" else it.replace(".", " ") }
        root.findViewById<TextView>(R.id.huangli_tab_lunar_hourly_ji)?.text = suitAvoid?.ji.let { if (it.isNullOrEmpty()) "无" else it.replace(".", " ") }
    }

    /** 冲 the animal six branches on, with its stem-branch (stem four on), and the 煞 direction. */
    private fun clash(stem: Int, branch: Int): String {
        // Adding 4 to the stem and 6 to the branch keeps their parity equal, so a match always
        // exists: stem 0, branch 0 gives 54.
        val opposite = (0 until 60).first { it % 10 == (stem + 4) % 10 && it % 12 == (branch + 6) % 12 }
        return "冲${AlmanacData.zodiacAnimals[(branch + 6) % 12]}(${AlmanacData.ganZhi(opposite)})${AlmanacData.spiritDirection(branch)}"
    }

    /** 值神: the month's branch picks where 青龙 starts; the day's branch finds its god. */
    private fun dutyGod(monthBranch: Int, dayBranch: Int): String {
        val orders = arrayOf(
            AlmanacData.branchOrderB, AlmanacData.branchOrderC, AlmanacData.branchOrderD,
            AlmanacData.branchOrderE, AlmanacData.branchOrderF, AlmanacData.branchOrderG
        )
        // Each pair of neighbouring branches in branchOrderA shares one order, chosen by the month
        // branch's position halved.
        val order = orders[AlmanacData.branchOrderA.indexOf(AlmanacData.earthlyBranches[monthBranch]) / 2]
        val index = order.indexOf(AlmanacData.earthlyBranches[dayBranch])
        // The first six gods are 黄道 and the other six 黑道.
        return AlmanacData.twelveGods[index] + if (index < 6) "(黄道)" else "(黑道)"
    }

    /**
     * 星宿: the 28 mansions keep step with the week (角 on Thursdays), and with the branches every
     * four days, which fixes the day's place in the cycle.
     */
    private fun mansion(branch: Int): String {
        // Days since Thursday, 0 to 6: Thursday gives 0 and Wednesday gives floorMod(-1, 7) = 6.
        val week = Math.floorMod(selectedDate.get(Calendar.DAY_OF_WEEK) - Calendar.THURSDAY, 7)
        // 7 leaves 3 mod 4, so week, week + 7, week + 14 and week + 21 take all four residues and
        // exactly one matches: a Thursday with branch 0 needs residue 2 and gets 14.
        val index = (0 until 4).map { week + 7 * it }.first { it % 4 == (branch + 2) % 4 }
        // The first two characters of the entry are dropped.
        return AlmanacData.twentyEightMansions[index].substring(2)
    }
}
