/*
 * Builds the bottom tab bar with three fixed tabs and forwards TabLayout selection callbacks to an
 * optional listener as TabType values.
 */
package app.calendar.tab

import app.calendar.tab.item.TabItem
import com.zalnevan.calendar.home.tab.TabLayout
import com.qb.ad.sdk.R

class TabManager(val mTabLayout: TabLayout) {
    /**
     * Set after construction; selections made while it is null are dropped.
     */
    var listener: TabSelectListener? = null

    init {
        val entities = arrayListOf<TabItem>()
        // Entities are passed to the layout in this order: main, huang, then fortune.
        entities.add(TabItem(TabType.TAB_TYPE_MAIN, "万年历", R.mipmap.nav_icon_calendar_normal, R.mipmap.nav_icon_calendar_selected))
        entities.add(TabItem(TabType.TAB_TYPE_HUANG, "老黄历", R.mipmap.nav_icon_huang_normal, R.mipmap.nav_icon_huang_selected))
        entities.add(TabItem(TabType.TAB_TYPE_FORTUNE, "今日运势", R.mipmap.nav_icon_fortune_normal, R.mipmap.nav_icon_fortune_selected))
        mTabLayout.setTabEntities(entities)
        mTabLayout.setOnTabSelectListener(object : TabLayout.OnTabSelectListener {
            override fun onTabSelected(item: TabItem?) {
                // A null item is reported as TAB_TYPE_MAIN, for both selection and reselection.
                listener?.onTabSelected(item?.type ?: TabType.TAB_TYPE_MAIN)
            }

            override fun onTabReselected(item: TabItem?) {
                listener?.onTabReselected(item?.type ?: TabType.TAB_TYPE_MAIN)
            }
        })
    }
    interface TabSelectListener {
        fun onTabSelected(type: TabType)
        fun onTabReselected(type: TabType)
    }
}
