/*
 * ViewPager that maps a small set of real pages onto a large page range so the user can keep
 * swiping in either direction. When the adapter is an InfinitePagerAdapter, setCurrentItem shifts
 * positions by getOffsetAmount, and getCurrentItem and toRealPosition reduce raw positions back
 * modulo getRealCount. onMeasure always passes an exact height to ViewPager: either pageRealHeight
 * or the tallest child, never less than suggestHeight.
 */
package com.zalnevan.calendar.common.widget

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import app.resource.ImageLoader
import com.qb.ad.sdk.R

/**
 * 一个有限循环的ViewPager
 */
open class InfiniteViewPager : ViewPager {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Default height from a dimension resource. It is also the minimum height used when
     * pageRealHeight is not positive.
     */
    var suggestHeight = ImageLoader.getDimension(R.dimen.month_view_suggest_height).toInt()

    /**
     * When positive, onMeasure uses exactly this height and does not measure children; set it to 0
     * or less to size the pager by its content.
     */
    var pageRealHeight = suggestHeight

    /**
     * The adapter is set first so that setCurrentItem can read its count and apply the offset.
     */
    fun setAdapterAndPosition(adapter: PagerAdapter?, initialPosition: Int) {
        super.setAdapter(adapter)
        setCurrentItem(initialPosition)
    }

    override fun getCurrentItem(): Int {
        val adapter: PagerAdapter? = super.getAdapter()
        return if (adapter != null && adapter.getCount() != 0) {
            if (adapter is InfinitePagerAdapter) {
                // Example: with 7 real pages, a raw position of 280003 reduces to 280003 % 7 = 3.
                super.getCurrentItem() % adapter.getRealCount()
            } else {
                super.getCurrentItem()
            }
        } else {
            super.getCurrentItem()
        }
    }

    fun getOffsetAmount(): Int {
        val adapter: PagerAdapter? = super.getAdapter()
        return if (adapter != null && adapter.getCount() != 0) {
            if (adapter is InfinitePagerAdapter) {
                // Starts the pager 40000 copies of the real set away from position 0; with 7 real
                // pages the offset is 280000.
                40000 * adapter.getRealCount()
            } else {
                0
            }
        } else {
            0
        }
    }

    /**
     * Empty adapters and adapters that are not InfinitePagerAdapter pass the position through
     * unchanged.
     */
    fun toRealPosition(position: Int): Int {
        var position = position
        val adapter: PagerAdapter? = super.getAdapter()
        if (adapter != null && adapter.getCount() != 0) {
            if (adapter is InfinitePagerAdapter) {
                val realCount = adapter.getRealCount()
                position %= realCount
            }
        }
        return position
    }

    // 默认支持范围内循环滚动
    override fun setCurrentItem(item: Int) {
        // Jumps without animation by default.
        setCurrentItem(item, false)
    }

    // 默认支持范围内循环滚动
    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        val adapter: PagerAdapter? = super.getAdapter()
        if (adapter != null) {
            // An empty adapter gets the raw item, because reducing modulo a zero count would
            // throw.
            if (adapter.getCount() == 0) {
                super.setCurrentItem(item, smoothScroll)
            } else {
                val offsetAmount = getOffsetAmount()
                val realAdapterCount = adapter.getCount()
                val realInnerPosition = item % realAdapterCount
                super.setCurrentItem(offsetAmount + realInnerPosition, smoothScroll)
            }
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec: Int = heightMeasureSpec
        if (pageRealHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(pageRealHeight, MeasureSpec.EXACTLY)
        } else {
            var height = suggestHeight

            var i = 0
            val childCount = this.childCount

            while (i < childCount) {
                val childView = getChildAt(i)
                // Each child is measured with an unspecified height to learn its natural height;
                // the largest height wins, but never less than suggestHeight.
                childView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                if (childView.measuredHeight > height) {
                    height = childView.measuredHeight
                }

                ++i
            }

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
