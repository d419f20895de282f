/*
 * Vertical layout that inflates the one-day fortune layout. bindData stores the title and the
 * fortune on the view, then posts a DayFortuneUpdater built with this view, so the widgets update
 * on the UI thread after the call returns rather than inside it.
 */
package com.zalnevan.calendar.home.fortune.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.fortune.network.FortuneData
import app.fortune.ui.DayFortuneUpdater
import com.zalnevan.calendar.R

class DayFortuneView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var titleText = "整体运势"

    var fortune: FortuneData.FortuneDetail? = null

    fun bindData(fortune: FortuneData.FortuneDetail?, titleString: String) {
        this.titleText = titleString
        this.fortune = fortune
        post(DayFortuneUpdater(this))
    }

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.fortune_in_one_day_view, this)
    }
}
