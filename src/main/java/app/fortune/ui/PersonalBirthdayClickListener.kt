/*
 * Opens a date picker for the birthday field. It first dismisses any picker still held by the
 * form, then creates a new one wired to BirthdayPickedListener and seeded from the current
 * personal info.
 */
package app.fortune.ui

import android.support.v4.app.FragmentActivity
import android.view.View
import app.ui.click.DebouncedClickListener
import com.zalnevan.calendar.common.picker.DateSelectPicker
import com.zalnevan.calendar.home.fortune.widget.EditPersonalView

class PersonalBirthdayClickListener(private val view: EditPersonalView) :
    DebouncedClickListener() {
    override fun onDebouncedClick(v: View?) {
        // 关闭已存在的
        view.datePicker?.dismissAllowingStateLoss()
        view.datePicker = null
        DateSelectPicker().let {
            it.listener = BirthdayPickedListener(view)
            // Seeds the picker from the info's current birthday, so reopening it starts at the
            // last pick.
            it.setInitialDate(view.personalInfo.toCalendar())
            view.datePicker = it
        }
        // The picker is shown only for a FragmentActivity context; otherwise it is stored in
        // datePicker but never displayed.
        if (view.context is FragmentActivity) {
            view.datePicker?.show(
                (view.context as FragmentActivity).supportFragmentManager,
                "edit_personal_picker"
            )
        }
    }
}
