/*
 * Horizontal segmented control. setTabArray builds one equal-width TextView per title, and tapping
 * a tab moves the selection and notifies tabSelectListener. Each tab's background depends on its
 * place (first, middle or last) and on whether it is selected; applyTabBackground chooses it from
 * a miniIndex of 0, 1 or 2. The currentPosition setter repaints every tab, so the tab at the
 * chosen index is the only one styled as selected. setTabArray rebuilds mTabArray and mTabViews
 * together, keeping them aligned by index.
 */
package com.zalnevan.calendar.common.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.util.DensityUtils
import com.qb.ad.sdk.R

/**
 * 选项卡，一个靠谱到任性的选项卡
 */
class TabSelectorView : LinearLayout {
    val mTabArray = ArrayList<String>()
    val mTabViews = ArrayList<TextView>()
    private lateinit var mTabLayoutParams : LinearLayout.LayoutParams
    /**
     * Out-of-range values, including any set before tabs exist, are ignored, and the field keeps
     * its old value.
     */
    var currentPosition = 0
        set(currentPosition) {
            if (currentPosition >= 0 && currentPosition < mTabArray.size) {
                field = currentPosition

                val size = mTabViews.size
                var i = 0

                while(i < size) {
                    val miniIndex: Int
                    // The first-tab check comes first, so a single tab gets the left style.
                    // Example: three tabs map to 0, 1, 2, and two tabs map to 0, 2.
                    if (i == 0) {
                        miniIndex = 0
                    } else if (i == mTabArray.size - 1) {
                        miniIndex = 2
                    } else {
                        miniIndex = 1
                    }

                    applyTabBackground(mTabViews[i], miniIndex, i == currentPosition)
                    ++i
                }
            }
        }
    var tabSelectListener: OnTabSelectListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defaultStyle: Int) : super(context, attrs, defaultStyle) {
        val linearHeight = DensityUtils.dpToPx(28.0f).toInt()
        // Width 0 with weight 1 splits the row equally among the tabs, each 28 dp tall.
        mTabLayoutParams = LayoutParams(0, linearHeight, 1.0f)
        this.setBackgroundResource(R.drawable.tabselector_bg)
        this.orientation = HORIZONTAL
    }

    fun applyTabBackground(tabView: TextView, miniIndex: Int, selected: Boolean) {
        when (miniIndex) {
            0 -> {
                tabView.setBackgroundResource(if (selected) R.drawable.tabselector_bg_item_left_selected else R.drawable.tabselector_bg_item_left_normal)
            }

            1 -> {
                tabView.setBackgroundResource(if (selected) R.drawable.tabselector_bg_item_middle_selected else R.drawable.tabselector_bg_item_middle_normal)
            }

            2 -> {
                tabView.setBackgroundResource(if (selected) R.drawable.tabselector_bg_item_right_selected else R.drawable.tabselector_bg_item_right_normal)
            }

            else -> {
                tabView.setBackgroundResource(if (selected) R.drawable.tabselector_bg_item_middle_selected else R.drawable.tabselector_bg_item_middle_normal)
            }
        }

        // Selected tabs get white text; all others get one fixed colour.
        tabView.setTextColor(if (selected) Color.WHITE else Color.parseColor("#e04f4c"))
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        this.tabSelectListener = listener
    }

    /**
     * A null or empty list keeps the previous titles and rebuilds the tabs from them. If there
     * were no previous titles, nothing changes.
     */
    fun setTabArray(newTabTitles: List<String>?) {
        if (null != newTabTitles && !newTabTitles.isEmpty()) {
            mTabArray.clear()
            mTabArray.addAll(newTabTitles)
        }

        if (mTabArray.isNotEmpty()) {
            this.removeAllViews()
            mTabViews.clear()
            val size = mTabArray.size

            for(i in 0 until size) {
                val title = mTabArray[i]

                val tab = TextView(this.context)
                tab.gravity = Gravity.CENTER

                val miniIndex: Int
                if (i == 0) {
                    miniIndex = 0
                } else if (i == mTabArray.size - 1) {
                    miniIndex = 2
                } else {
                    miniIndex = 1
                }

                // The current value of currentPosition decides which new tab starts out selected.
                applyTabBackground(tab, miniIndex, currentPosition == i)

                tab.text = title
                tab.setOnClickListener {
                    // currentPosition is set before the listener runs, so the tabs are already
                    // repainted when onTabSelected receives the index i captured for this tab.
                    currentPosition = i
                    tabSelectListener?.onTabSelected(i)
                }

                // Every tab is added with the same shared layout params object.
                this.addView(tab, mTabLayoutParams)
                mTabViews.add(tab)
            }

            this.invalidate()
        }
    }

    interface OnTabSelectListener {
        fun onTabSelected(index: Int)
    }
}
