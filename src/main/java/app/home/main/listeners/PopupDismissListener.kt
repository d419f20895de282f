/*
 * When the popup closes, this restores the main fragment's window alpha to 1.0, which is fully
 * opaque.
 */
package app.home.main.listeners

import android.widget.PopupWindow
import com.zalnevan.calendar.home.main.MainFragment

class PopupDismissListener(private val mainFragment: MainFragment) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        mainFragment.setWindowAlpha(1.0f)
    }
}
