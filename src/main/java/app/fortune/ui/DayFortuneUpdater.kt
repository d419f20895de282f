/*
 * Runnable that redraws a full day-fortune card from the view's current fortune. A null fortune
 * hides the card. Otherwise it fills in the title, score ring, level, the wealth, love, career and
 * health star ratings, four lucky-item fields and the description. Each child is looked up
 * null-safely, so an id missing from the layout is skipped.
 */
package app.fortune.ui

import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.zalnevan.calendar.R
import com.zalnevan.calendar.common.widget.CircleProgressView
import com.zalnevan.calendar.home.fortune.widget.DayFortuneView

internal class DayFortuneUpdater(private val view: DayFortuneView) : Runnable {
    override fun run() {
        val fortune = view.fortune
        // Hiding happens first, so a cleared fortune leaves the old child values in place but
        // invisible.
        view.visibility = if (fortune == null) View.GONE else View.VISIBLE
        fortune?.let {
            view.findViewById<TextView>(R.id.fortune_one_day_title_view)?.apply {
                text = view.titleText
            }
            view.findViewById<CircleProgressView>(R.id.fortune_one_day_circle_progress)?.apply {
                setProgress(it.totalScore)
            }
            view.findViewById<TextView>(R.id.fortune_one_day_score_level)?.apply {
                text = it.totalLevel
            }
            view.findViewById<RatingBar>(R.id.fortune_one_day_wealth_rating_bar)?.apply {
                // Same five-star mapping as the other ratings: a score of 60 gives 300/100f = 3.0
                // stars, and 100 gives a full 5.
                rating = 5 * it.scoreWealth / 100f
            }
            view.findViewById<RatingBar>(R.id.fortune_one_day_love_rating_bar)?.apply {
                rating = 5 * it.scoreLove / 100f
            }
            view.findViewById<RatingBar>(R.id.fortune_one_day_career_rating_bar)?.apply {
                rating = 5 * it.scoreCareer / 100f
            }
            view.findViewById<RatingBar>(R.id.fortune_one_day_health_rating_bar)?.apply {
                rating = 5 * it.scoreHealth / 100f
            }
            view.findViewById<TextView>(R.id.fortune_one_day_object_value)?.apply {
                // Every lucky field falls back to the same placeholder text when it is null.
                text = it.luckyObject ?: "无"
            }
            view.findViewById<TextView>(R.id.fortune_one_day_number_value)?.apply {
                text = it.luckyNumber ?: "无"
            }
            view.findViewById<TextView>(R.id.fortune_one_day_color_value)?.apply {
                text = it.luckyColor ?: "无"
            }
            view.findViewById<TextView>(R.id.fortune_one_day_luck_day_value)?.apply {
                text = it.luckyDay ?: "无"
            }
            view.findViewById<TextView>(R.id.fortune_one_day_desc)?.apply {
                text = it.fortuneDesc ?: "无"
            }
        }
    }
}
