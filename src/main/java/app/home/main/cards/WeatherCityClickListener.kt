/*
 * Handles a debounced click on the weather city. With no weather url yet, it asks the view to
 * request the location. Otherwise it opens the url in the web view, titled with the shown city
 * text.
 */
package app.home.main.cards

import android.content.Context
import android.view.View
import android.widget.TextView
import app.ui.click.DebouncedClickListener
import com.zalnevan.calendar.R
import com.zalnevan.calendar.home.main.widget.WeatherMainView
import com.zalnevan.calendar.module.web.WebViewActivity

class WeatherCityClickListener(
    private val weatherMainView: WeatherMainView,
    private val context: Context,
) : DebouncedClickListener() {

    override fun onDebouncedClick(view: View?) {
        val weatherUrl = weatherMainView.weatherUrl
        if (weatherUrl.isNullOrEmpty()) {
            weatherMainView.requestLocation()
        } else {
            val title = weatherMainView.find<TextView>(R.id.weather_city_view)?.text?.toString()
            WebViewActivity.Launcher.start(context, title, weatherUrl, 0)
        }
    }
}
