/*
 * Holds the label shown for one calendar day: a main text with its type and priority, plus a
 * runner-up text with its own priority and display colours. Setting type also picks typeColor.
 */
package app.calendar.day

import android.graphics.Color
import android.support.annotation.ColorInt

class DayInfo {

    @ColorInt
    var typeColor = Color.parseColor("#666666")
    @ColorInt
    var highlightColor = Color.parseColor("#c51f05")
    @ColorInt
    var backgroundColor: Int = 0
    var previousText = ""
    var text = ""
    /**
     * Types 1 and 4 get the same colour, and 0 or any unknown value falls back to the colour
     * typeColor starts with.
     */
    var type: Int = 0
        set(t) {
            field = t
            when (t) {
                3 -> typeColor = Color.parseColor("#24A34F")
                2 -> typeColor = Color.parseColor("#E8533D")
                1 -> typeColor = Color.parseColor("#f08635")
                4 -> typeColor = Color.parseColor("#f08635")
                0 -> typeColor = Color.parseColor("#666666")
                else -> typeColor = Color.parseColor("#666666")
            }
        }
    var priority: Int = 0
    var previousPriority: Int = 0

    fun hasText(): Boolean = text.isNotEmpty()

}
