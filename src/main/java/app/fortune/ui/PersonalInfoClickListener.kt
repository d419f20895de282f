package app.fortune.ui

import android.view.View
import app.ui.click.DebouncedClickListener
import com.zalnevan.calendar.home.fortune.widget.PersonalInfoView

/**
 * Debounced click that asks the view's listener, if one is set, to start editing personal info.
 */
class PersonalInfoClickListener(private val view: PersonalInfoView) :
    DebouncedClickListener() {
    override fun onDebouncedClick(v: View?) {
        view.personalInfoListener?.onEditRequested()
    }

}
