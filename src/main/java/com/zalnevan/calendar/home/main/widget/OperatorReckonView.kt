/*
 * A vertical card with a tool grid. One adapter is created in the constructor and given to the
 * grid, together with an item-click listener built around this view. bindTools keeps only
 * tools_cesuan items. It hides the whole card when none match; otherwise it gives the filtered
 * list to the adapter and notifies it.
 */
package com.zalnevan.calendar.home.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.home.main.tools.OperatorToolsAdapter
import app.home.main.cards.OperatorReckonItemClickListener
import app.operation.item.TimedItem
import com.zalnevan.calendar.R
import com.zalnevan.calendar.common.widget.MeasuredGridView
import com.qb.ad.sdk.R as SdkR

class OperatorReckonView : LinearLayout {

    /**
     * 适配器
     */
    var toolsAdapter: OperatorToolsAdapter

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        View.inflate(context, SdkR.layout.home_main_reckon_card_view, this)
        toolsAdapter = OperatorToolsAdapter(context)
        findViewById<MeasuredGridView>(R.id.reckon_card_grid_view)?.adapter = toolsAdapter
        // 1. 事件监听
        findViewById<MeasuredGridView>(R.id.reckon_card_grid_view)?.onItemClickListener = OperatorReckonItemClickListener(this, context)
    }

    /**
     * 绑定信息数据
     *
     * @param toolsItems 数据
     */
    fun bindTools(toolsItems: List<TimedItem>?) {
        var cesuanItems: List<TimedItem>? = null
        // Null or empty input leaves cesuanItems null, and that hides the card below.
        if (toolsItems != null && toolsItems.size > 0) {
            cesuanItems = mutableListOf<TimedItem>()
            for (toolItem in toolsItems) {
                if ("tools_cesuan" == toolItem.category) {
                    cesuanItems.add(toolItem)
                }
            }
            if (cesuanItems.isEmpty()) {
                cesuanItems = null
            }
        }
        if (cesuanItems == null || cesuanItems.isEmpty()) {
            // Hiding leaves the adapter's earlier items in place; they are replaced on the next
            // call that has matches.
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            // Each call gives the adapter a new list. For example, 5 inputs of which 2 are
            // tools_cesuan produce a 2-item grid.
            toolsAdapter.items = cesuanItems
            toolsAdapter.notifyDataSetChanged()
        }
    }
}
