/*
 * Applies a picked date to the main calendar. It resets the header offset, selects the day in the
 * month view with false as the second argument, then drops the fragment's picker reference.
 */
package app.home.main.listeners

import com.zalnevan.calendar.R
import com.zalnevan.calendar.common.month.CalendarMonthView
import com.zalnevan.calendar.common.picker.DateSelectPicker
import com.zalnevan.calendar.home.main.MainFragment

class MainDateListener(private val mainFragment: MainFragment) :
    DateSelectPicker.OnDateSelectListener {

    override fun onDateSelected(date: DateSelectPicker.Selection) {
        mainFragment.setHeaderOffset(0, 50)

        val calendar = date.toCalendar()
        val monthView = mainFragment.find<CalendarMonthView>(R.id.calendar_month_view)
        monthView?.selectDay(calendar, false)

        mainFragment.datePicker = null
    }
}
