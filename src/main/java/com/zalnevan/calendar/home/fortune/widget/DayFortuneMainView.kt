package com.zalnevan.calendar.home.fortune.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.fortune.FortuneListener
import app.fortune.network.FortuneData
import app.fortune.ui.DayFortuneMainUpdater
import app.fortune.ui.MainViewRetryListener
import app.fortune.ui.MainViewClickListener
import app.fortune.ui.MainViewTapListener
import app.calendar.tab.TabType
import com.zalnevan.calendar.R
import com.zalnevan.calendar.common.widget.MaskableTextView

class DayFortuneMainView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var fortune: FortuneData.FortuneDetail? = null
    var titleText = "今日运势"

    fun bindData(fortune: FortuneData.FortuneDetail?, titleString: String) {
        this.titleText = titleString
        this.fortune = fortune
        // Fields are set before posting, so the runnable reads this call's title and fortune once
        // the view has been laid out.
        post(DayFortuneMainUpdater(this))
    }

    companion object {
        fun openFortuneTab(view:DayFortuneMainView){
            val context = view.context
            // Only a host that is a FortuneListener can switch tabs; any other context makes this
            // a no-op.
            if (context is FortuneListener) {
                context.showTab(TabType.TAB_TYPE_FORTUNE)
            }
        }
    }

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.fortune_in_one_day_view_simple, this)
        // Lookups are null-safe so a layout without one of these ids still inflates; that entry
        // point just gets no click handler.
        findViewById<MaskableTextView>(R.id.fortune_one_day_more)?.setOnClickListener(MainViewClickListener(this))
        findViewById<ConstraintLayout>(R.id.fortune_one_day_score_layout)?.setOnClickListener(MainViewTapListener(this))
        findViewById<TextView>(R.id.fortune_one_day_desc)?.setOnClickListener(MainViewRetryListener(this))
    }
}
