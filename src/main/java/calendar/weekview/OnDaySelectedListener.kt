/*
 * Callback for a chosen date; WeekPagerAdapter passes from as 0 for selectDate and 1 for a tap.
 */
package calendar.weekview

import java.util.Calendar

fun interface OnDaySelectedListener {
    fun onDaySelected(date: Calendar, from: Int)
}
