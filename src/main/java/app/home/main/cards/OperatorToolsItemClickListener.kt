/*
 * Opens the tool at the clicked position of the tools view's toolsAdapter. When getItem returns
 * null for that position, the click does nothing.
 */
package app.home.main.cards

import android.content.Context
import android.view.View
import android.widget.AdapterView
import com.zalnevan.calendar.home.main.widget.OperatorToolsView

class OperatorToolsItemClickListener(
    private val operatorToolsView: OperatorToolsView,
    private val context: Context,
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        operatorToolsView.toolsAdapter.getItem(position)?.open(context)
    }
}
