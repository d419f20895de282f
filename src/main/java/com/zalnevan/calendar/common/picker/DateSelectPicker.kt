/*
 * Lets the user pick a date on three wheels, in either the solar or the lunar calendar, and hands
 * the choice to a listener. Every wheel item is an EventItem whose priority holds its number: the
 * year, the day, and for the month either 1 to 12 or, in lunar mode, a key of month times two plus
 * one for a leap month. Switching tabs reads the current wheels as a Calendar before changing type
 * and redraws them from it. A year change refills months, then days; a month change refills only
 * days. Confirm decodes the wheels into a Selection, dismisses, then calls the listener.
 */
package com.zalnevan.calendar.common.picker

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.almanac.LunarCalendar
import app.almanac.LunarDate
import app.calendar.date.CalendarType
import app.calendar.event.EventItem
import com.dordenia.common.app.BaseDialogFragment
import com.zalnevan.calendar.R
import com.zalnevan.calendar.common.widget.TabSelectorView
import java.util.Calendar

/**
 * Picks a date with year, month and day wheels, in the solar or the lunar calendar.
 */
class DateSelectPicker : BaseDialogFragment() {
    /**
     * Called once on confirm with the decoded Selection; when null, confirm only dismisses.
     */
    var listener: OnDateSelectListener? = null

    /**
     * Read only once, by show in onInitializeView, so setInitialDate must come before the dialog's
     * view is built. It holds a clone, so later changes to the caller's Calendar do not reach it.
     */
    private var initialDate: Calendar = Calendar.getInstance()
    private var calendarType = CalendarType.SOLAR
    /**
     * The three wheels are looked up in onInitializeView and must exist before show, fillMonths,
     * fillDays or selection runs.
     */
    private lateinit var yearWheel: KiiSectionPicker<EventItem>
    private lateinit var monthWheel: KiiSectionPicker<EventItem>
    private lateinit var dayWheel: KiiSectionPicker<EventItem>

    fun setInitialDate(date: Calendar) {
        initialDate = date.clone() as Calendar
    }

    override fun getLayoutId(): Int = R.layout.date_select_picker_dialog

    override fun onInitializeView(view: View, savedInstanceState: Bundle?) {
        // The non-null assertion throws at once if the layout lacks a wheel, instead of failing
        // later in fill.
        yearWheel = view.findViewById(R.id.date_select_content_wheel_year)!!
        monthWheel = view.findViewById(R.id.date_select_content_wheel_month)!!
        dayWheel = view.findViewById(R.id.date_select_content_wheel_day)!!
        view.findViewById<TabSelectorView>(R.id.date_select_tab_selector_view)?.apply {
            setTabArray(listOf("公历", "农历"))
            setOnTabSelectListener(object : TabSelectorView.OnTabSelectListener {
                override fun onTabSelected(index: Int) {
                    // Must run before calendarType changes, so the wheels are decoded under the
                    // old type: lunar key 5 becomes 闰二月, is turned into a solar Calendar, and is
                    // then shown in the new type.
                    val shown = selection().toCalendar()
                    calendarType = if (index == 1) CalendarType.LUNAR else CalendarType.SOLAR
                    show(shown)
                }
            })
        }
        val refresh = object : KiiSectionPicker.OnValueChangedListener<EventItem> {
            override fun onValueChanged(picker: KiiSectionPicker<EventItem>, oldValue: EventItem, newValue: EventItem) {
                // A new year can move or drop the leap month, so months are refilled with the
                // current key first; days always follow, because a month's length depends on both
                // year and month. The day wheel has no listener, as nothing depends on it.
                if (picker === yearWheel) fillMonths(monthWheel.currentValue?.priority ?: 1)
                fillDays(dayWheel.currentValue?.priority ?: 1)
            }
        }
        yearWheel.setOnValueChangedListener(refresh)
        monthWheel.setOnValueChangedListener(refresh)
        view.findViewById<TextView>(R.id.date_select_button_cancel)?.setOnClickListener { dismissAllowingStateLoss() }
        view.findViewById<TextView>(R.id.date_select_button_confirm)?.setOnClickListener {
            // Read before dismissing, while the wheels still hold the chosen values.
            val selection = selection()
            dismissAllowingStateLoss()
            listener?.onDateSelected(selection)
        }
        show(initialDate)
    }

    /** Shows [date] on the wheels of the current calendar type. */
    private fun show(date: Calendar) {
        var year = date.get(Calendar.YEAR)
        // Calendar months are 0-based; the wheels use 1 to 12.
        var month = date.get(Calendar.MONTH) + 1
        var day = date.get(Calendar.DAY_OF_MONTH)
        if (calendarType == CalendarType.LUNAR) {
            val lunar = LunarCalendar.toLunar(date)
            year = lunar.year
            month = monthKey(lunar.month, lunar.leap)
            day = lunar.day
        }
        // Index 0 is 1901; years outside the range are clamped, so 2150 selects index 198, which
        // is 2099.
        fill(yearWheel, (FIRST_YEAR..LAST_YEAR).map { EventItem("${it}年", it) }, (year - FIRST_YEAR).coerceIn(0, LAST_YEAR - FIRST_YEAR))
        fillMonths(month)
        fillDays(day)
    }

    /**
     * selected is a month key: 1 to 12 in solar mode, month times two plus leap in lunar mode.
     */
    private fun fillMonths(selected: Int) {
        val year = yearWheel.currentValue?.priority ?: FIRST_YEAR
        val months = if (calendarType == CalendarType.SOLAR) {
            (1..12).map { EventItem("${it}月", it) }
        } else {
            // When the year has no leap month no month matches it, and the list holds twelve plain
            // months.
            val leap = LunarCalendar.getLeapMonth(year)
            (1..12).flatMap { month ->
                val plain = EventItem(LunarDate().also { it.month = month }.monthText, monthKey(month, false))
                if (month != leap) listOf(plain)
                else listOf(plain, EventItem(LunarDate().also { it.month = month; it.leap = true }.monthText, monthKey(month, true)))
            }
        }
        // A leap month the new year lacks falls back to the month it follows.
        val index = months.indexOfFirst { it.priority == selected }
        // For lunar key 5 in a year without a leap 二月, no item has 5, so the item with 4 is
        // chosen; if neither exists, the first month is used.
        fill(monthWheel, months, if (index >= 0) index else months.indexOfFirst { it.priority == selected - 1 }.coerceAtLeast(0))
    }

    private fun fillDays(selected: Int) {
        val year = yearWheel.currentValue?.priority ?: FIRST_YEAR
        val key = monthWheel.currentValue?.priority ?: 1
        val days = if (calendarType == CalendarType.SOLAR) {
            // Clearing first drops the current time and day, so day 1 of the month is set before
            // asking its length: 2024 February gives 29.
            val count = Calendar.getInstance().apply { clear(); set(year, key - 1, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
            (1..count).map { EventItem("${it}日", it) }
        } else {
            // An odd key is a leap month, sized by getLeapMonthDays; an even key halves back to
            // the plain month number.
            val month = key / 2
            val count = if (key % 2 == 1) LunarCalendar.getLeapMonthDays(year) else LunarCalendar.getMonthDays(year, month)
            (1..count).map { day -> EventItem(LunarDate().also { it.day = day }.dayText, day) }
        }
        // A day past the new month's end lands on its last day: day 30 in a 29-day month gives
        // index 28, day 29.
        fill(dayWheel, days, (selected - 1).coerceIn(0, days.size - 1))
    }

    /** Replaces a wheel's items, keeping it consistent at each step, and selects [index]. */
    private fun fill(wheel: KiiSectionPicker<EventItem>, items: List<EventItem>, index: Int) {
        // Moving to 0 first keeps the current value valid while the range changes. Growing sets
        // the longer list before raising the maximum; shrinking lowers the maximum before the
        // shorter list, so the maximum never points past the displayed values.
        wheel.setValue(0)
        if (items.size > (wheel.getDisplayedValues()?.size ?: 0)) {
            wheel.setDisplayedValues(items)
            wheel.setMaxValue(items.size - 1)
        } else {
            wheel.setMaxValue(items.size - 1)
            wheel.setDisplayedValues(items)
        }
        wheel.setValue(index)
    }

    private fun selection(): Selection {
        // A missing value falls back to month 1, year 1901 or day 1.
        val key = monthWheel.currentValue?.priority ?: 1
        val lunar = calendarType == CalendarType.LUNAR
        return Selection(
            calendarType,
            yearWheel.currentValue?.priority ?: FIRST_YEAR,
            if (lunar) key / 2 else key,
            dayWheel.currentValue?.priority ?: 1,
            lunar && key % 2 == 1
        )
    }

    /** A chosen date; month is 1-based, and for a lunar date [leap] marks the leap month. */
    class Selection(val calendarType: CalendarType, val year: Int, val month: Int, val day: Int, val leap: Boolean) {
        /**
         * Lunar dates go through lunarToSolar; solar ones are built from cleared fields, so the
         * time of day is midnight.
         */
        fun toCalendar(): Calendar = if (calendarType == CalendarType.LUNAR) {
            LunarCalendar.lunarToSolar(year, month, day, leap)
        } else {
            Calendar.getInstance().apply {
                clear()
                set(year, month - 1, day)
            }
        }
    }

    interface OnDateSelectListener {
        fun onDateSelected(date: Selection)
    }

    private companion object {
        /**
         * The year wheel spans 1901 to 2099, 199 items.
         */
        const val FIRST_YEAR = 1901
        const val LAST_YEAR = 2099

        /** A lunar month on the wheel: month 2 is 4, its leap month 5. */
        fun monthKey(month: Int, leap: Boolean) = month * 2 + if (leap) 1 else 0
    }
}
