package com.zalnevan.calendar.common.widget

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * Repeats a finite adapter's pages without end: position p shows page p mod the real count.
 */
class InfinitePagerAdapter(private val adapter: PagerAdapter) : PagerAdapter() {
    fun getRealCount(): Int = adapter.count

    override fun getCount(): Int = if (getRealCount() == 0) 0 else Int.MAX_VALUE

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        adapter.instantiateItem(container, position % getRealCount())

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        adapter.destroyItem(container, position % getRealCount(), item)
    }

    override fun isViewFromObject(view: View, item: Any): Boolean = adapter.isViewFromObject(view, item)
}
