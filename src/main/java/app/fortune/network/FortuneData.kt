/*
 * Gson-mapped, Serializable model of a fortune response, with optional detail blocks for today and
 * tomorrow and a list of per-day scores. Every field is a mutable var with a default, so a key
 * missing from the JSON leaves a null or a zero instead of failing. FortuneDetail carries the text
 * and integer scores that the day-fortune updaters read. DailyScore pairs a timestamp in seconds
 * with a score.
 */
package app.fortune.network

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Calendar

class FortuneData : Serializable {
    @SerializedName("today")
    var todayFortune: FortuneDetail? = null

    @SerializedName("tomorrow")
    var tomorrowFortune: FortuneDetail? = null

    /**
     * Null when the response has no "days" key; callers must handle both null and empty.
     */
    @SerializedName("days")
    var dailyScore: List<DailyScore>? = null

    /**
     * One entry of the score series, with the time in epoch seconds and an integer score.
     */
    class DailyScore : Serializable {

        /**
         * 分数时间
         */
        @SerializedName("day")
        var time: Long = 0

        /**
         * 分数
         */
        @SerializedName("score")
        var score: Int = 0

        /**
         * 获取为日历对象
         */
        val calendar: Calendar get() {
            // Builds a fresh Calendar on every read, in the default time zone, so changing the
            // returned object never alters this entry.
            return Calendar.getInstance().apply {
                // The time is stored in seconds and is multiplied by 1000 to get milliseconds, so
                // 86400 becomes 86,400,000. This is Long arithmetic, so there is no Int overflow.
                timeInMillis = this@DailyScore.time * 1000
            }
        }

    }

    /**
     * One day's reading: string fields stay null when they are absent, and integer scores default
     * to 0.
     */
    class FortuneDetail : Serializable {

        /**
         * 日运时间
         */
        @SerializedName("day")
        var time: Long = 0

        /**
         * 概述
         */
        @SerializedName("presummary")
        var fortuneDesc: String? = null

        /**
         * 星座
         */
        @SerializedName("astro")
        var horoscope: String? = null

        /**
         * 幸运数字
         */
        @SerializedName("number")
        var luckyNumber: String? = null

        /**
         * 幸运小物
         */
        @SerializedName("lucky_item")
        var luckyObject: String? = null

        /**
         * 幸运色
         */
        @SerializedName("color")
        var luckyColor: String? = null

        /**
         * 幸运日
         */
        @SerializedName("lucky_week_day")
        var luckyDay: String? = null

        /**
         * 幸运星
         */
        @SerializedName("lucky_level")
        var totalLevel: String? = null

        /**
         * 总分
         */
        @SerializedName("score")
        var totalScore: Int = 0

        /**
         * 事业运
         */
        @SerializedName("career")
        var scoreCareer: Int = 0

        /**
         * 健康运
         */
        @SerializedName("health")
        var scoreHealth: Int = 0

        /**
         * 感情运
         */
        @SerializedName("love")
        var scoreLove: Int = 0

        /**
         * 财运
         */
        @SerializedName("money")
        var scoreWealth: Int = 0

    }
}
