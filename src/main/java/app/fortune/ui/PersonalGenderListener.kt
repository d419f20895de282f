/*
 * Writes a gender code into the personal info when a radio button is checked: 1 for the male id
 * and 2 for the female id. Any other id leaves the stored value unchanged.
 */
package app.fortune.ui

import android.widget.RadioGroup
import com.zalnevan.calendar.home.fortune.widget.EditPersonalView
import com.qb.ad.sdk.R

class PersonalGenderListener(private val view: EditPersonalView) :
    RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        //更新性别
        when (checkedId) {
            R.id.fortune_edit_personal_gender_male -> {
                view.personalInfo.personalGender = 1
            }

            R.id.fortune_edit_personal_gender_female -> {
                view.personalInfo.personalGender = 2
            }
        }
    }
}
