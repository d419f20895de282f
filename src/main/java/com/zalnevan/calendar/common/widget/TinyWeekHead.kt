/*
 * Draws one row of seven weekday labels, starting at the first weekday given by CalendarUtils.
 * Labels are read once in init. onDraw places them on one vertically centred baseline, each in an
 * equal-width column inside the padding, with Saturday and Sunday in their own colours.
 */
package com.zalnevan.calendar.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import app.calendar.date.CalendarUtils
import app.util.DensityUtils
import java.util.Calendar

/**
 * 周标题
 */
internal class TinyWeekHead @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Slot i holds the label for column i, which is the day firstDayOfWeek + i.
     */
    private var weekLabels: Array<String?> = arrayOfNulls(7)
    // Calendar.DAY_OF_WEEK 从周日开始编号，对应的是 1-7
    private var firstDayOfWeek = CalendarUtils.getFirstDayOfWeek()

    private val paint = Paint()

    // 文本颜色
    private val sundayColor = Color.parseColor("#E8533D")
    private val saturdayColor = Color.parseColor("#E8533D")
    private val textColor = Color.parseColor("#666666")
    private val textSize = DensityUtils.dpToPx(10F)

    init {
        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = textSize

        for (index in weekLabels.indices) {
            weekLabels[index] = CalendarUtils.getWeekdayName(firstDayOfWeek + index, 1)
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas?.let {
            val fontMetrics = paint.fontMetrics
            val contentHeight = fontMetrics.bottom - fontMetrics.top
            // Centres the text box in the view. For example, height 30, top -10 and bottom 3 give
            // a box 13 high and a baseline of 30 - 3 - 8.5 = 18.5, so the text spans 8.5 to 21.5.
            val baseLine = height - fontMetrics.bottom - (height - contentHeight) / 2F
            for (index in weekLabels.indices) {
                // Wraps back into the 1..7 range. With firstDayOfWeek 2, index 6 gives (2 + 6 - 1)
                // % 7 + 1 = 1, which is Sunday.
                val dayInWeek = (firstDayOfWeek + index - 1) % 7 + 1
                if (dayInWeek == Calendar.SATURDAY) {
                    paint.color = saturdayColor
                } else if (dayInWeek == Calendar.SUNDAY) {
                    paint.color = sundayColor
                } else {
                    paint.color = textColor
                }
                val centerX = getColumnX(index) + (getColumnX(index + 1) - getColumnX(index)) / 2F
                val text = weekLabels[index] ?: ""
                it.drawText(text, centerX, baseLine, paint)
            }
        }
    }

    private fun getColumnX(columnIndex: Int): Float {
        val areaWidth = width - paddingLeft - paddingRight
        // For example, width 700 with no padding puts column 3 at 300, so its label is centred at
        // 350.
        return columnIndex * areaWidth / 7F + paddingLeft
    }

}
