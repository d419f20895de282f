/*
 * Feeds an adapter view with timed operator items. Each row shows a name and an icon that Glide
 * loads with rounded corners. Callers set items, and getView reuses recycled rows through a holder
 * stored in the view tag.
 */
package app.home.main.tools

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import app.operation.item.TimedItem
import com.qb.ad.sdk.R

class OperatorToolsAdapter(private val context: Context) : BaseAdapter() {

    var items: List<TimedItem>? = null

    override fun getCount(): Int = items?.size ?: 0

    /**
     * Returns null for any position outside 0 until count, and for every position while items is
     * null.
     */
    override fun getItem(position: Int): TimedItem? =
        if (position in 0 until count) items?.get(position) else null

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: OperatorToolsViewHolder
        val view: View

        if (convertView != null) {
            view = convertView
            holder = view.tag as OperatorToolsViewHolder
        } else {
            holder = OperatorToolsViewHolder()
            view = View.inflate(context, R.layout.operator_tools_item_view, null)
            holder.iconView = view.findViewById(R.id.operator_tools_item_image_view)
            holder.nameView = view.findViewById(R.id.operator_tools_item_text_view)
            view.tag = holder
        }

        getItem(position)?.let { item ->
            holder.nameView?.text = item.name
            // Glide.with(iconView) ties the request to the view's lifecycle, and into(iconView)
            // clears any earlier request on that view, so a recycled row does not end up with the
            // icon of the item it showed before. RoundedCorners(6) rounds the corners with a
            // 6-pixel radius.
            holder.iconView?.let { iconView ->
                Glide.with(iconView).load(item.iconUrl)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(6))).into(iconView)
            }
        }

        return view
    }

    class OperatorToolsViewHolder {
        var nameView: TextView? = null
        var iconView: ImageView? = null
    }
}
