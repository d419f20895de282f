/*
 * Save handler for the edit form. It copies the name field into the personal info, then checks
 * isValid. If the check passes, it hides the keyboard and passes the info to the form's listener;
 * if it fails, it shows a toast asking for complete details.
 */
package app.fortune.ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.core.AppConfig
import app.ui.click.DebouncedClickListener
import app.util.ToastHook
import com.zalnevan.calendar.R
import com.zalnevan.calendar.home.fortune.widget.EditPersonalView

class PersonalSaveClickListener(private val view: EditPersonalView, private val context: Context?) :
    DebouncedClickListener() {
    override fun onDebouncedClick(v: View?) {
        // The name is copied before validation so isValid sees the current text; a missing field
        // stores null.
        view.personalInfo.personalName =
            view.findViewById<EditText>(R.id.fortune_edit_personal_name_view)?.text?.toString()
        // 保存数据，并回调
        if (view.personalInfo.isValid()) {
            //隐藏键盘
            val ipsView = view.findViewById<EditText>(R.id.fortune_edit_personal_name_view)
            if (context != null && ipsView != null) {
                // A failure to hide the keyboard is caught and only printed in debug builds, so
                // confirmation still goes ahead.
                try {
                    val systemService = context.getSystemService(Context.INPUT_METHOD_SERVICE)
                    (systemService as InputMethodManager).hideSoftInputFromWindow(
                        ipsView.windowToken,
                        0
                    )
                } catch (throwable: Throwable) {
                    if (AppConfig.debug) {
                        throwable.printStackTrace()
                    }
                }
            }
            // Passes the live info object, not a copy.
            view.listener?.onPersonalConfirmed(view.personalInfo)
        } else {
            ToastHook.showToast("请填写完整的信息")
        }
    }
}
