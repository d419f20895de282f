/*
 * On a debounced click, opens the tools view's rightTool with the given context. A null rightTool
 * makes the click do nothing.
 */
package app.home.main.cards

import android.content.Context
import android.view.View
import app.ui.click.DebouncedClickListener
import com.zalnevan.calendar.home.main.widget.OperatorToolsView

class OperatorToolsSecondaryClickListener(
    private val operatorToolsView: OperatorToolsView,
    private val context: Context,
) : DebouncedClickListener() {

    override fun onDebouncedClick(view: View?) {
        operatorToolsView.rightTool?.open(context)
    }
}
