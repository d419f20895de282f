/*
 * On a debounced click, picks one festival at random from the card's yiji items and opens its url
 * in the web view activity, titled with its name.
 */
package app.home.main.cards

import android.content.Context
import android.view.View
import app.db.festival.FestivalEntity
import app.ui.click.DebouncedClickListener
import com.zalnevan.calendar.home.main.widget.HuangLiCardView
import com.zalnevan.calendar.module.web.WebViewActivity

class HuangLiLinkClickListener(
    private val huangLiCardView: HuangLiCardView,
    private val context: Context,
) : DebouncedClickListener() {

    override fun onDebouncedClick(view: View?) {
        var festival: FestivalEntity? = null
        // A null or empty list leaves festival null, so nothing opens.
        if (!huangLiCardView.yijiItems.isNullOrEmpty()) {
            // random() picks uniformly, so repeated clicks may open the same festival again.
            festival = huangLiCardView.yijiItems?.random()
        }
        festival?.let {
            WebViewActivity.Launcher.start(context, it.name, it.url, 0)
        }
    }
}
