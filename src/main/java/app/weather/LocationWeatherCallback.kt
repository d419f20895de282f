/*
 * A successful location starts a weather request; a failed one passes null to loadWeather, which
 * reports weather unavailable.
 */
package app.weather

import app.location.chain.ChainListener
import app.location.model.LocationInfo

class LocationWeatherCallback(private val repository: WeatherRepository) : ChainListener {
    override fun onSuccess(location: LocationInfo) {
        repository.requestWeather(location)
    }

    override fun onFailure() {
        repository.loadWeather(null)
    }
}
