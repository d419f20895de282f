/*
 * Shows a profile's name and formatted birthday in an inflated layout, pads itself in code, and
 * hands clicks on the edit button to a PersonalInfoClickListener built around this view.
 * bindPersonalInfo can be called again at any time and fills placeholder text for a missing
 * profile or missing fields. Nothing in this class calls personalInfoListener; it is only held for
 * outside code.
 */
package com.zalnevan.calendar.home.fortune.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.profile.PersonalProfile
import app.fortune.ui.PersonalInfoClickListener
import app.util.DensityUtils
import com.zalnevan.calendar.R
import com.zalnevan.calendar.common.widget.MaskableTextView
import com.qb.ad.sdk.R as SdkR

class PersonalInfoView : RelativeLayout {

    /**
     * 个人信息监听器
     */
    var personalInfoListener: PersonalInfoListener? = null

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        View.inflate(context, SdkR.layout.fortune_personal_info_view, this)
        // Horizontal padding is 15dp and vertical padding is 12dp. Each is turned into whole
        // pixels, and toInt drops any fraction.
        val defaultSpace = DensityUtils.dpToPx(15f).toInt()
        val verSpace = DensityUtils.dpToPx(12f).toInt()
        setPadding(defaultSpace, verSpace, defaultSpace, verSpace)
        // 初始化点击事件
        findViewById<MaskableTextView>(R.id.fortune_detail_edit_information)?.setOnClickListener(PersonalInfoClickListener(this))
    }

    /**
     * 填充用户信息
     *
     * @param personalInfo 信息
     */
    fun bindPersonalInfo(personalInfo: PersonalProfile?) {
        val nameView = findViewById<TextView>(R.id.fortune_detail_user_name_view)
        // The placeholder is used both when there is no profile and when its name is null.
        nameView?.text = personalInfo?.personalName ?: "请填写信息"
        val birthdayView = findViewById<TextView>(R.id.fortune_detail_user_birthday_view)
        // A null profile, or a null result from formatBirthday, shows the fallback text.
        birthdayView?.text = personalInfo?.formatBirthday() ?: "无"
    }

    /**
     * 个人信息
     */
    interface PersonalInfoListener {

        /**
         * 编辑用户信息
         */
        fun onEditRequested()
    }
}
