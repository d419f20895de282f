package com.zalnevan.calendar.common.month

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * The month pages: a fixed set of views that stay in the pager, each reused by whichever position
 * shows it next.
 */
class CalendarPageAdapter(private val pages: Array<out View>) : PagerAdapter() {
    override fun getCount(): Int = pages.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages[position]
        // A view can have only one parent; it is moved only when it sits elsewhere, so showing it
        // again in this pager adds nothing.
        if (page.parent !== container) {
            (page.parent as? ViewGroup)?.removeView(page)
            container.addView(page)
        }
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        // Kept in the pager: the same view is shown again at the next position using it.
    }

    /**
     * The item is the page view itself, as instantiateItem returns it.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item
}
