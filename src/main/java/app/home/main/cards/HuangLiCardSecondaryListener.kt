/*
 * Does the same as the card's main action: a debounced click opens the HuangLi tab for the given
 * card view.
 */
package app.home.main.cards

import android.view.View
import app.ui.click.DebouncedClickListener
import com.zalnevan.calendar.home.main.widget.HuangLiCardView

class HuangLiCardSecondaryListener(private val huangLiCardView: HuangLiCardView) : DebouncedClickListener() {

    override fun onDebouncedClick(view: View?) {
        HuangLiCardView.openHuangLiTab(huangLiCardView)
    }
}
