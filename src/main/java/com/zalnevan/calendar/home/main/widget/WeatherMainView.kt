/*
 * Shows one horizontal weather entry made of an icon, a district name and a night-to-day
 * temperature range. The view is the WeatherListener of its own WeatherRepository, so
 * requestLocation starts a lookup whose outcome comes back through onWeatherLoaded or
 * onWeatherUnavailable. Both callbacks funnel into updateWeather, which redraws the three child
 * views. updateWeather is also the only writer of weatherUrl, which is cleared on the placeholder
 * path.
 */
package com.zalnevan.calendar.home.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.home.main.cards.WeatherCityClickListener
import app.location.model.LocationInfo
import app.location.LocationService
import app.weather.LocationWeatherCallback
import app.weather.WeatherRepository
import app.weather.WeatherResult
import app.util.NumberParser

import com.zalnevan.calendar.R

/**
 * Compact weather entry laid out horizontally; it receives location/weather results as the
 * weather listener and falls back to a "tap to refresh" placeholder whenever either is
 * missing.
 */
class WeatherMainView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), WeatherRepository.WeatherListener {

    var weatherUrl: String? = null

    /**
     * Built with this view as its listener, which is why the class implements
     * WeatherRepository.WeatherListener.
     */
    private val weatherRepository = WeatherRepository(this)

    override fun onWeatherLoaded(locationInfo: LocationInfo, weatherInfo: WeatherResult) {
        updateWeather(locationInfo, weatherInfo)
    }

    override fun onWeatherUnavailable() {
        updateWeather(null, null)
    }

    init {
        this.orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Inflation must come before updateWeather, otherwise every findViewById below returns
        // null and the safe calls silently skip drawing the placeholder.
        inflate(context, R.layout.home_main_weather_view, this)
        updateWeather(null, null)

        setOnClickListener(WeatherCityClickListener(this, context))
    }

    fun updateWeather(locationInfo: LocationInfo?, weather: WeatherResult?) {
        // If either value is missing, the placeholder is shown and weatherUrl is cleared, so a
        // link from an earlier load does not outlive a failed one.
        if (locationInfo == null || weather == null) {
            findViewById<ImageView>(R.id.weather_icon_view)?.apply {
                setImageResource(R.mipmap.weather_icon_null)
            }
            findViewById<TextView>(R.id.weather_city_view)?.apply {
                text = "点击刷新"
            }
            findViewById<TextView>(R.id.weather_temp_view)?.apply {
                text = "--"
            }
            weatherUrl = null
            return
        }

        findViewById<ImageView>(R.id.weather_icon_view)?.apply {
            // The condition code is parsed with -1 as fallback, which matches no branch and gives
            // the null icon; for example "8" maps to heavy rain and "21" to sand/dust.
            val id = when (NumberParser.parseInt(weather.weather?.conditionId, -1)) {
                0 -> R.mipmap.weather_icon_sunny
                1 -> R.mipmap.weather_icon_cloudy
                2 -> R.mipmap.weather_icon_overcast
                3 -> R.mipmap.weather_icon_foggy
                21, 22, 4 -> R.mipmap.weather_icon_sand_dust
                5 -> R.mipmap.weather_icon_haze
                6, 7 -> R.mipmap.weather_icon_light_rain
                18, 8, 9 -> R.mipmap.weather_icon_heavy_rain
                10, 17 -> R.mipmap.weather_icon_hail
                11 -> R.mipmap.weather_icon_sleet
                12, 13 -> R.mipmap.weather_icon_light_snow
                14, 19, 20 -> R.mipmap.weather_icon_heavy_snow
                15 -> R.mipmap.weather_icon_wind
                16 -> R.mipmap.weather_icon_thunder_shower
                else -> R.mipmap.weather_icon_null
            }
            setImageResource(id)
        }
        findViewById<TextView>(R.id.weather_temp_view)?.apply {
            // With tempNight 3 and tempDay 12 this reads "3~12℃"; if weather.weather is null the
            // text is set to null.
            text = weather.weather?.run {
                "${tempNight}~${tempDay}℃"
            }
        }
        findViewById<TextView>(R.id.weather_city_view)?.apply {
            text = locationInfo.district
        }

        // 仅在有完整天气数据时更新链接，否则保留原值
        if (weather.lat != null && weather.lon != null && weather.weather != null) {
            weatherUrl = weather.weatherUrl
        }
    }

    /**
     * Generic wrapper that takes the view type from the call site, e.g. val t: TextView? =
     * find(R.id.weather_temp_view).
     */
    fun <T : View> find(id: Int): T? = findViewById(id)

    /**
     * Nothing is returned here; results reach this view only through the repository's listener
     * callbacks.
     */
    fun requestLocation() {
        LocationService.requestLocation(LocationWeatherCallback(weatherRepository))
    }
}
