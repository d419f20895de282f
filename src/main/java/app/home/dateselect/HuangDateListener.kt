/*
 * Applies a date chosen in the picker to the Huang fragment: it stores the date as selectedDate,
 * reloads, then drops the fragment's picker reference.
 */
package app.home.dateselect

import com.zalnevan.calendar.common.picker.DateSelectPicker
import com.zalnevan.calendar.home.huang.HuangFragment

class HuangDateListener(private val huangFragment: HuangFragment) :
    DateSelectPicker.OnDateSelectListener {

    override fun onDateSelected(date: DateSelectPicker.Selection) {
        huangFragment.selectedDate = date.toCalendar()
        huangFragment.reload()
        huangFragment.datePicker = null
    }
}
