package app.fortune.ui

import android.view.View
import app.ui.click.DebouncedClickListener
import com.zalnevan.calendar.home.fortune.widget.DayFortuneMainView

/**
 * Debounced retry handler that opens the fortune tab for its card through
 * DayFortuneMainView.openFortuneTab.
 */
class MainViewRetryListener(private val view: DayFortuneMainView): DebouncedClickListener() {
    override fun onDebouncedClick(v: View?) {
        DayFortuneMainView.openFortuneTab(view)
    }
}
