package app.fortune.network

import c.d.a.d0.b_2
import java.io.Serializable
import java.util.Calendar

/**
 * Any field missing from the response stays null, or 0 for numbers.
 */
class FortuneData : Serializable {
    @b_2("today")
    var todayFortune: FortuneDetail? = null

    @b_2("tomorrow")
    var tomorrowFortune: FortuneDetail? = null

    @b_2("days")
    var dailyScore: List<DailyScore>? = null

    /**
     * One score per entry in the days list. Its day is in seconds.
     */
    class DailyScore : Serializable {

        /**
         * 分数时间
         */
        @b_2("day")
        var time: Long = 0

        /**
         * 分数
         */
        @b_2("score")
        var score: Int = 0

        /**
         * 获取为日历对象
         */
        fun getCalendar(): Calendar {
            return Calendar.getInstance().apply {
                // time is in seconds, so it is multiplied by 1000. For example, 1700000000 becomes
                // 1700000000000 ms in the default time zone.
                timeInMillis = time * 1000
            }
        }

    }

    /**
     * Absent scores stay 0 and absent texts stay null. Most views show 无 in place of a null text.
     */
    class FortuneDetail : Serializable {

        /**
         * 日运时间
         */
        @b_2("day")
        var time: Long = 0

        /**
         * 概述
         */
        @b_2("presummary")
        var fortuneDesc: String? = null

        /**
         * 星座
         */
        @b_2("astro")
        var horoscope: String? = null

        /**
         * 幸运数字
         */
        @b_2("number")
        var luckyNumber: String? = null

        /**
         * 幸运小物
         */
        @b_2("lucky_item")
        var luckyObject: String? = null

        /**
         * 幸运色
         */
        @b_2("color")
        var luckyColor: String? = null

        /**
         * 幸运日
         */
        @b_2("lucky_week_day")
        var luckyDay: String? = null

        /**
         * 幸运星
         */
        @b_2("lucky_level")
        var totalLevel: String? = null

        /**
         * 总分
         */
        @b_2("score")
        var totalScore: Int = 0

        /**
         * 事业运
         */
        @b_2("career")
        var scoreCareer: Int = 0

        /**
         * 健康运
         */
        @b_2("health")
        var scoreHealth: Int = 0

        /**
         * 感情运
         */
        @b_2("love")
        var scoreLove: Int = 0

        /**
         * 财运
         */
        @b_2("money")
        var scoreWealth: Int = 0

    }
}
