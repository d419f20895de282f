/*
 * Refreshes the fortune card's content when the bound view is clicked, with clicks passed through
 * the debounced base listener.
 */
package app.home.main.cards

import android.view.View
import app.ui.click.DebouncedClickListener
import com.zalnevan.calendar.home.main.widget.FortuneMainView

class FortuneRefreshClickListener(private val fortuneMainView: FortuneMainView) : DebouncedClickListener() {

    override fun onDebouncedClick(view: View?) {
        fortuneMainView.refreshFortuneContent()
    }
}
