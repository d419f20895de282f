/*
 * Click handler for the tab at index: stores it as current, restyles every tab as first, middle or
 * last and as selected or not, then notifies the listener.
 */
package app.view.touch

import android.view.View
import com.zalnevan.calendar.common.widget.TabSelectorView

class TabClickListener(
    private val selector: TabSelectorView,
    private val index: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        selector.currentPosition = index
        val size = selector.mTabViews.size
        for (i in 0 until size) {
            // 0: 第一个, 2: 最后一个, 1: 中间
            val position = when (i) {
                0 -> 0
                // Last is tested against mTabArray while the loop runs over mTabViews. With three
                // tabs, i gives positions 0, 1, 2; a single tab matches the 0 branch first.
                selector.mTabArray.size - 1 -> 2
                else -> 1
            }
            selector.applyTabBackground(selector.mTabViews[i], position, i == index)
        }
        selector.tabSelectListener?.onTabSelected(index)
    }
}
