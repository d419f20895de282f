/*
 * Closes the popup. If the hosting activity implements FortuneListener, it then asks that activity
 * to refresh its data, passing true. Otherwise the click only closes the popup.
 */
package app.home.main.listeners

import android.view.View
import app.fortune.FortuneListener
import app.ui.click.DebouncedClickListener
import com.zalnevan.calendar.home.main.MainFragment

class HomeControlClickListener(private val mainFragment: MainFragment) : DebouncedClickListener() {

    override fun onDebouncedClick(view: View?) {
        mainFragment.hidePopup()
        val activity = mainFragment.activity
        if (activity is FortuneListener) {
            activity.refreshData(true)
        }
    }
}
