/*
 * Copies a date picked in the picker into the edit form's personal info, updates the birthday
 * label, and drops the form's reference to the picker.
 */
package app.fortune.ui

import android.widget.TextView
import app.calendar.date.CalendarType
import com.zalnevan.calendar.R
import com.zalnevan.calendar.common.picker.DateSelectPicker
import com.zalnevan.calendar.home.fortune.widget.EditPersonalView
import java.util.Calendar

class BirthdayPickedListener(private val personalView: EditPersonalView) :
    DateSelectPicker.OnDateSelectListener {
    override fun onDateSelected(selectedDate: DateSelectPicker.Selection) {
        val info = personalView.personalInfo
        // 选择日历的回调，更新信息，并且更新视图
        selectedDate.toCalendar().apply {
            info.bornYear = get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, so adding 1 stores 1–12, and a MONTH of 0 is saved as
            // 1.
            info.bornMonth = get(Calendar.MONTH) + 1
            info.bornDay = get(Calendar.DAY_OF_MONTH)
            // HOUR_OF_DAY gives 0–23, so a 3 pm pick is stored as 15, not 3.
            info.bornHour = get(Calendar.HOUR_OF_DAY)
            info.bornMinute = get(Calendar.MINUTE)
        }
        // Records whether the pick was made in lunar mode, alongside the fields just set.
        personalView.personalInfo.lunarBirthday = selectedDate.calendarType == CalendarType.LUNAR
        // 这里刷新界面
        personalView.findViewById<TextView>(R.id.fortune_edit_personal_birthday_view)
            ?.setText(personalView.personalInfo.formatBirthday())
        // Cleared after use, so a later birthday click has nothing left to dismiss.
        personalView.datePicker = null
    }

}
