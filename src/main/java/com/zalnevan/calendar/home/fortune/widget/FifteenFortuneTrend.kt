/*
 * A vertical LinearLayout that only inflates the fifteen-day trend layout into itself and keeps no
 * state or behaviour of its own.
 */
package com.zalnevan.calendar.home.fortune.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.zalnevan.calendar.R

class FifteenFortuneTrend @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.fortune_fifteen_trend_view, this)
    }
}
