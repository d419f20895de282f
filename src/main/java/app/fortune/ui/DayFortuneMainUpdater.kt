/*
 * Runnable that redraws the summary fortune card from the view's current fortune. It hides the
 * card when there is no fortune, and otherwise fills in the title, score ring, level, four star
 * ratings and description. Each child is looked up null-safely, so an id missing from the layout
 * is skipped.
 */
package app.fortune.ui

import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.zalnevan.calendar.R
import com.zalnevan.calendar.common.widget.CircleProgressView
import com.zalnevan.calendar.home.fortune.widget.DayFortuneMainView

internal class DayFortuneMainUpdater(private val view: DayFortuneMainView) : Runnable {
    override fun run() {
        val fortune = view.fortune
        // Visibility is set before the null check, so a cleared fortune hides the card while the
        // old child values stay in place.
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
                // Maps a score onto five stars: 5*score is computed as an Int and then divided by
                // 100f, so 80 gives 4.0 stars and 73 gives 3.65.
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
            view.findViewById<TextView>(R.id.fortune_one_day_desc)?.apply {
                // Shows the placeholder text when the description is null.
                text = it.fortuneDesc ?: "无"
            }
        }
    }
}
