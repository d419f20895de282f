/*
 * A vertical tools card with two featured slots and a grid. bindTools sorts the given items by
 * category. The first two tools_hot items fill the left and right slots, and every tools_common
 * item goes to the grid's adapter. The items chosen for the slots stay readable through leftTool
 * and rightTool. The slot and grid click listeners each receive this view. The card is hidden only
 * when neither category has items.
 */
package com.zalnevan.calendar.home.main.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import app.home.main.tools.OperatorToolsAdapter
import app.home.main.cards.OperatorToolsPrimaryClickListener
import app.home.main.cards.OperatorToolsSecondaryClickListener
import app.home.main.cards.OperatorToolsItemClickListener
import app.operation.item.TimedItem
import com.zalnevan.calendar.R
import com.zalnevan.calendar.common.widget.MeasuredGridView
import com.qb.ad.sdk.R as SdkR

class OperatorToolsView : LinearLayout {

    /**
     * 适配器
     */
    val toolsAdapter: OperatorToolsAdapter

    /**
     * 左侧工具
     */
    var leftTool: TimedItem? = null

    /**
     * 右侧工具
     */
    var rightTool: TimedItem? = null

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        View.inflate(context, SdkR.layout.home_main_tools_card_view, this)
        // 1.  初始化点击事件
        findViewById<ConstraintLayout>(R.id.tools_card_left_container)
                ?.setOnClickListener(OperatorToolsPrimaryClickListener(this, context))
        findViewById<ConstraintLayout>(R.id.tools_card_right_container)
                ?.setOnClickListener(OperatorToolsSecondaryClickListener(this, context))
        // 2. 初始化适配器
        toolsAdapter = OperatorToolsAdapter(context)
        // toolsAdapter is a val assigned once in the constructor, and the grid keeps this same
        // instance across all bindTools calls.
        findViewById<MeasuredGridView>(R.id.tools_card_grid_view)?.adapter = toolsAdapter
        findViewById<MeasuredGridView>(R.id.tools_card_grid_view)?.onItemClickListener = OperatorToolsItemClickListener(this, context)
    }

    /**
     * 绑定数据
     *
     * @param toolItems 数据
     */
    fun bindTools(toolItems: List<TimedItem>?) {
        var hotItems: List<TimedItem>? = null
        if (toolItems != null && toolItems.isNotEmpty()) {
            hotItems = mutableListOf<TimedItem>()
            for (toolItem in toolItems) {
                if ("tools_hot" == toolItem.category) {
                    hotItems.add(toolItem)
                }
            }
            if (hotItems.isEmpty()) {
                hotItems = null
            }
        }
        var commonItems: List<TimedItem>? = null
        if (toolItems != null && toolItems.isNotEmpty()) {
            commonItems = mutableListOf<TimedItem>()
            for (toolItem in toolItems) {
                if ("tools_common" == toolItem.category) {
                    commonItems.add(toolItem)
                }
            }
            if (commonItems.isEmpty()) {
                commonItems = null
            }
        }
        // The card is hidden only when both lists are empty, and the early return leaves leftTool,
        // rightTool and the adapter as they were. For example, no hot items and 4 common items
        // still shows the card, with blank slots and a 4-item grid.
        if (hotItems == null || hotItems.isEmpty()) {
            if (commonItems == null || commonItems.isEmpty()) {
                visibility = View.GONE
                return
            }
        }
        // From here on, hotItems or commonItems may still be null. pickTool and bindToolSlot both
        // accept a null list or item.
        visibility = View.VISIBLE
        // 1. 热门
        leftTool = pickTool(hotItems, 0)
        bindToolSlot(leftTool, findViewById(R.id.tools_card_left_image_view),
                findViewById(R.id.tools_card_left_title_view),
                findViewById(R.id.tools_card_left_desc_view))
        // With a single hot item, rightTool becomes null, so the right slot's views turn
        // INVISIBLE.
        rightTool = pickTool(hotItems, 1)
        bindToolSlot(rightTool, findViewById(R.id.tools_card_right_image_view),
                findViewById(R.id.tools_card_right_title_view),
                findViewById(R.id.tools_card_right_desc_view))
        // 2. 常用
        toolsAdapter.items = commonItems
        // Notifying after the swap makes the grid show the new list. That list is null when only
        // hot items matched.
        toolsAdapter.notifyDataSetChanged()
    }

    /**
     * Shows or hides all three views of one slot together. INVISIBLE, rather than GONE, keeps the
     * slot's space in the layout, and any null view is skipped.
     */
    private fun bindToolSlot(toolItem: TimedItem?, imageView: ImageView?, titleView: TextView?, descView: TextView?) {
        if (toolItem == null) {
            imageView?.visibility = View.INVISIBLE
            titleView?.visibility = View.INVISIBLE
            descView?.visibility = View.INVISIBLE
        } else {
            imageView?.visibility = View.VISIBLE
            titleView?.visibility = View.VISIBLE
            descView?.visibility = View.VISIBLE
            imageView?.let { Glide.with(it).load(toolItem.iconUrl).into(it) }
            titleView?.text = toolItem.name
            descView?.text = toolItem.desc
        }
    }

    /**
     * Returns the item at index, or null when the list is null or the index is out of range. For
     * example, a 1-item list gives null for index 1.
     */
    private fun pickTool(hotItems: List<TimedItem>?, index: Int): TimedItem? {
        return if (hotItems == null || index < 0 || index >= hotItems.size) {
            null
        } else hotItems[index]
    }
}
