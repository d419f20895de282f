/*
 * Holds a lunar date in the form solarToLunar produces (1-based month and day plus a leap flag)
 * and renders it as Chinese text. dayText joins a tens prefix to a units name, monthText adds the
 * leap marker, and label chooses between them for display.
 */
package app.almanac

class LunarDate {
    private companion object {
        val DAY_NAMES = arrayOf("日", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十")
        val DAY_PREFIXES = arrayOf("初", "十", "廿", "卅", "□")
        val MONTH_NAMES = arrayOf("正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊")
    }

    @JvmField
    var year: Int = 0

    @JvmField
    var month: Int = 0

    @JvmField
    var day: Int = 0

    @JvmField
    var leap: Boolean = false

    val dayText: String
        get() {
            if (day < 0) {
                return ""
            } else if (day == 10) {
                return "初十"
            } else if (day == 20) {
                return "二十"
            } else if (day == 30) {
                return "三十"
            }
            // Picks the prefix by the tens digit and the name by the units digit, so day 21 gives
            // 廿 + 一. Days 10, 20 and 30 are handled above because this formula would end them in
            // 日.
            return DAY_PREFIXES[kotlin.math.floor(day / 10.0).toInt() % 5] + DAY_NAMES[day % 10]
        }

    val monthText: String
        get() {
            if (month < 1) {
                return ""
            }
            val prefix = if (leap) "闰" else ""
            // Month 11 renders as 冬月 and month 12 as 腊月; a leap month gets the 闰 prefix.
            return prefix + MONTH_NAMES[(month - 1) % 12] + "月"
        }

    val plainMonthText: String
        get() {
            if (month < 1) {
                return ""
            }
            return MONTH_NAMES[(month - 1) % 12] + "月"
        }

    val fullText: String
        get() = monthText + dayText

    val label: String
        get() = if (day == 1) {
            if (leap) {
                monthText
            } else {
                plainMonthText + dayText
            }
        } else {
            dayText
        }

    override fun toString(): String = fullText
}
