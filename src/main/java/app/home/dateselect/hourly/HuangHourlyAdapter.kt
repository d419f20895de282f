/*
 * Feeds a list view with hourly rows, each showing a name, a time span and a good or bad flag, and
 * highlights the row at selectedIndex. Callers set items and selectedIndex. getView reuses
 * recycled rows through a holder kept in the view tag, so each row's child views are looked up
 * only once, when the row is first inflated.
 */
package app.home.dateselect.hourly

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.font.CalendarFonts
import com.qb.ad.sdk.R

class HuangHourlyAdapter(private val context: Context) : BaseAdapter() {

    companion object {
        /**
         * Twelve two-hour spans. The first wraps past midnight, from 23:00 to 00:59, and each
         * later span starts where the previous one ends.
         */
        val hourRanges = arrayOf(
            "23:00~00:59",
            "01:00~02:59",
            "03:00~04:59",
            "05:00~06:59",
            "07:00~08:59",
            "09:00~10:59",
            "11:00~12:59",
            "13:00~14:59",
            "15:00~16:59",
            "17:00~18:59",
            "19:00~20:59",
            "21:00~22:59",
        )

        /**
         * Twelve names, listed in the same order as the spans in hourRanges.
         */
        val chineseHourNames = arrayOf(
            "子时", "丑时", "寅时", "卯时", "辰时", "巳时",
            "午时", "未时", "申时", "酉时", "戌时", "亥时",
        )
    }

    var items: List<HourlyItem>? = null
    /**
     * Position of the highlighted row. It starts at 0, so the first row is highlighted until a
     * caller changes it, and a change shows only once the list redraws its rows.
     */
    var selectedIndex = 0

    override fun getCount(): Int = items?.size ?: 0

    /**
     * Returns null for any position outside 0 until count, and for every position while items is
     * null.
     */
    override fun getItem(position: Int): HourlyItem? =
        if (position in 0 until count) items?.get(position) else null

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: HourlyViewHolder
        val view: View

        if (convertView != null) {
            view = convertView
            holder = view.tag as HourlyViewHolder
        } else {
            holder = HourlyViewHolder()
            view = View.inflate(context, R.layout.huang_hourly_item_view, null)
            holder.nameView = view.findViewById(R.id.huang_hourly_item_name)
            holder.nameView?.typeface = CalendarFonts.huangOtherFont
            holder.timeView = view.findViewById(R.id.huang_hourly_item_time)
            holder.flagView = view.findViewById(R.id.huang_hourly_item_flag)
            holder.rootView = view
            view.tag = holder
        }

        // If no item exists at this position, a recycled row keeps whatever text, colors and icon
        // it showed before.
        getItem(position)?.let { item ->
            val isSelected = selectedIndex == position

            holder.nameView?.text = item.name
            holder.nameView?.setTextColor(if (isSelected) Color.WHITE else Color.parseColor("#333333"))

            holder.timeView?.text = item.time
            holder.timeView?.setTextColor(if (isSelected) Color.WHITE else Color.parseColor("#999999"))

            holder.flagView?.setImageResource(
                if (item.lucky) R.mipmap.huangli_icon_good else R.mipmap.huangli_icon_bad
            )

            holder.rootView?.setBackgroundColor(
                if (selectedIndex == position) Color.parseColor("#99e8533d") else Color.WHITE
            )
        }

        return view
    }

    class HourlyViewHolder {
        var nameView: TextView? = null
        var timeView: TextView? = null
        var rootView: View? = null
        var flagView: ImageView? = null
    }

    class HourlyItem {
        var name: String? = null
        var time: String? = null
        var index: Int = 0
        var lucky: Boolean = true
    }
}
