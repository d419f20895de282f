/*
 * Opens the HuangLi tab for the given card view on a debounced click, through the static
 * openHuangLiTab helper.
 */
package app.home.main.cards

import android.view.View
import app.ui.click.DebouncedClickListener
import com.zalnevan.calendar.home.main.widget.HuangLiCardView

class HuangLiCardActionListener(private val huangLiCardView: HuangLiCardView) : DebouncedClickListener() {

    override fun onDebouncedClick(view: View?) {
        HuangLiCardView.openHuangLiTab(huangLiCardView)
    }
}
