package com.zalnevan.calendar.home.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import core.calendar.app.home.main.widget.WeatherClickListener
import core.calendar.app.module.location.model.LocationInfo
import core.calendar.app.module.weather.LocationLoader
import core.calendar.app.module.weather.WeatherInfo
import core.common.app.utils.ConditionUtils

import com.zalnevan.calendar.R

/**
 * Compact weather entry laid out horizontally; it receives location/weather results as the
 * LocationLoader listener and falls back to a "tap to refresh" placeholder whenever either is
 * missing.
 */
class WeatherMainView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), LocationLoader.Listener {

    /**
     * Null while the placeholder is shown; only replaced when lat, lon and the weather block are
     * all present, so a partial result keeps the previous link.
     */
    var weatherUrl: String? = null

    private val locationLoader = LocationLoader(this)

    override fun onLocationWeather(locationInfo: LocationInfo, weatherInfo: WeatherInfo) {
        updateWeather(locationInfo, weatherInfo)
    }

    override fun resetWeatherView() {
        updateWeather(null, null)
    }

    init {
        this.orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        inflate(context, R.layout.home_main_weather_view, this)
        // Shows the placeholder before any location arrives so the inflated views never display
        // layout defaults.
        updateWeather(null, null)

        setOnClickListener(WeatherClickListener(this, context))
    }

    fun updateWeather(locationInfo: LocationInfo?, weather: WeatherInfo?) {
        // Either argument missing is treated as no data: all three views reset and the link is
        // cleared.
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
            // Unknown or null condition ids map to -1 via the default and fall to the null icon;
            // several ids share one icon, e.g. 6 and 7 both give light rain.
            val id = when (ConditionUtils.indexOf(weather.weather?.conditionId, -1)) {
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
            // Night temperature comes first, so night 12 and day 20 read "12~20℃"; with no weather
            // block the text becomes null.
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

    fun requestLocation() {
        locationLoader.requestLocation()
    }
}
