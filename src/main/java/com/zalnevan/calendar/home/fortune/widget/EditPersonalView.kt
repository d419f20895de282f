/*
 * Edit form for a personal profile: it inflates a name field, a gender radio group, a birthday
 * text and a confirm button, and wires each to a listener object built with this view.
 * bindPersonal copies profile values into the widgets, while personalInfo holds the profile those
 * listeners work on. The constructor attaches the listeners before it calls bindPersonal on the
 * default profile, so the gender listener is already in place when the first radio button is
 * checked.
 */
package com.zalnevan.calendar.home.fortune.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import app.profile.PersonalProfile
import app.fortune.ui.PersonalBirthdayClickListener
import app.fortune.ui.PersonalSaveClickListener
import app.fortune.ui.PersonalGenderListener
import com.zalnevan.calendar.R
import com.zalnevan.calendar.common.picker.DateSelectPicker

class EditPersonalView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var datePicker: DateSelectPicker? = null

    var personalInfo: PersonalProfile = PersonalProfile()

    fun bindPersonal(profile: PersonalProfile?) {
        // Only a profile whose isValid() is true replaces personalInfo; null or invalid input
        // keeps the current one and just refreshes the widgets from it.
        personalInfo = if (profile?.isValid() == true) profile.copy() else this.personalInfo
        findViewById<EditText>(R.id.fortune_edit_personal_name_view)?.setText(personalInfo.personalName ?: "")
        // 2 表示女性
        if (personalInfo.personalGender == 2) {
            findViewById<RadioGroup>(R.id.fortune_edit_personal_gender_group)?.check(R.id.fortune_edit_personal_gender_female)
        } else {
            // Any gender value other than 2, including an unset one, selects the male button.
            findViewById<RadioGroup>(R.id.fortune_edit_personal_gender_group)?.check(R.id.fortune_edit_personal_gender_male)
        }

        findViewById<TextView>(R.id.fortune_edit_personal_birthday_view)?.text = this.personalInfo.formatBirthday()
    }

    fun setEditPersonalListener(listener: PersonalEditListener?) {
        this.listener = listener
    }

    /**
     * Kept for the listener objects created in init; it can be set through setEditPersonalListener
     * or directly.
     */
    var listener: PersonalEditListener? = null

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.fortune_edit_personal_view, this)
        setBackgroundResource(R.drawable.fortune_personal_profile_bg)
        findViewById<RadioGroup>(R.id.fortune_edit_personal_gender_group)?.setOnCheckedChangeListener(
            PersonalGenderListener(this))
        findViewById<TextView>(R.id.fortune_edit_personal_birthday_view)?.setOnClickListener(PersonalBirthdayClickListener(this))
        findViewById<TextView>(R.id.fortune_edit_personal_confirm_button)?.setOnClickListener(PersonalSaveClickListener(this,context))

        // RadioGroup.check fires the change listener when the selection changes, so this first
        // bind can already reach PersonalGenderListener.
        bindPersonal(personalInfo)
    }

    interface PersonalEditListener {
        /**
         * 编辑完成
         */
        fun onPersonalConfirmed(profile: PersonalProfile)
    }
}
