/*
 * Fetches a forecast for a location from the server and falls back to the last stored forecast
 * when the request gets an HTTP error. requestWeather posts the coordinates as form fields. A
 * response is tagged with those coordinates, written to PaperStore under a single key and handed
 * to the listener, so each success replaces the one stored forecast. loadWeather reuses that
 * forecast only when it was fetched within 1000 metres of the current location; otherwise it
 * reports weather unavailable.
 */
package app.weather

import app.cache.PaperStore
import app.location.model.LocationInfo
import app.net.BaseObserver
import app.net.RetrofitHolder
import app.util.NumberParser
import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.util.LinkedHashMap

class WeatherRepository(private val listener: WeatherListener) {

    private var isRequesting = false

    companion object {

        private var cachedService: WeatherService? = null

        @JvmStatic
        private val service: WeatherService
            get() {
                // The service is built on first use and then shared by every repository instance,
                // since cachedService lives in the companion.
                if (cachedService == null) {
                    synchronized(this) {
                        if (cachedService == null) {
                            cachedService = RetrofitHolder.createService(WeatherService::class.java)
                        }
                    }
                }
                return cachedService!!
            }


        /** 天气请求的接口类  */
        private interface WeatherService {
            /**
             * 获取天气预报
             *
             * @param params 经纬度参数(lon, lat)
             */
            @POST("/api/weather/forecast")
            @FormUrlEncoded
            fun fetchForecast(@FieldMap params: Map<String, String>): Observable<WeatherResult>
        }
    }


    /** 请求天气.<br></br>
     * 1. 天气请求成功后缓存并返回天气
     * 2. 天气请求失败以后读取本地缓存
     *
     * @param location 定位结果
     */
    fun requestWeather(location: LocationInfo) {
        val newObserver = object : BaseObserver<WeatherResult>() {
            override fun onNext(weatherResult: WeatherResult) {
                // 缓存相应结果
                weatherResult.lon = location.lon
                weatherResult.lat = location.lat
                PaperStore.write("location_weather_cache_key", weatherResult)
                isRequesting = false
                listener.onWeatherLoaded(location, weatherResult)
            }

            /** 请求失败时读取本地缓存  */
            override fun onHttpError(responseCode: Int, message: String?) {
                // An HTTP error falls back to the stored forecast for this same location.
                loadWeather(location)
            }
        }
        val params = LinkedHashMap<String, String>()
        // A null coordinate is still sent, as an empty string, rather than the field being left
        // out.
        params["lon"] = location.lon ?: ""
        params["lat"] = location.lat ?: ""
        // The call runs on the IO scheduler and its results are observed on the Android main
        // thread, so onNext reaches the listener on the main thread.
        service.fetchForecast(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(newObserver)
    }

    /** 读取缓存天气.<br></br>
     * 1. 定位为空时直接通知天气不可用
     * 2. 缓存位置与当前定位相距不超过1000米时返回缓存天气
     * 3. 否则通知天气不可用
     *
     */
    fun loadWeather(location: LocationInfo?) {
        isRequesting = false
        if (location == null) {
            // 定位完毕但是定位失败
            listener.onWeatherUnavailable()
            return
        }

        val oldResult = PaperStore.read<WeatherResult?>("location_weather_cache_key", null)
        if (oldResult != null) {
            val isValid: Boolean
            // The distance can only be measured when the new fix has code 0 and both coordinate
            // pairs are present; any missing value counts as not reusable.
            if (location.code == 0 && location.lat != null && location.lon != null && oldResult.lat != null && oldResult.lon != null) {
                // 1. 当前返回的定位有效
                // 2. 上次缓存中的定位有效
                // 以上条件同时成立的情况下才能判断两者定位是否相同
                val newLon = NumberParser.parseDouble(location.lon)
                val newLat = NumberParser.parseDouble(location.lat)
                val oldLon = NumberParser.parseDouble(oldResult.lon)
                val oldLat = NumberParser.parseDouble(oldResult.lat)
                val distance = CoordinateConverter.calculateLineDistance(DPoint(newLat, newLon), DPoint(oldLat, oldLon)).toDouble()
                // The distance is in metres. A forecast cached 800 m away is reused with the new
                // location, while one 1200 m away leads to onWeatherUnavailable.
                isValid = distance <= 1000
            } else {
                isValid = false
            }

            if (isValid) {
                listener.onWeatherLoaded(location, oldResult)
                return
            }
        }
        listener.onWeatherUnavailable()
    }

    /** 天气的返回监听器*/
    interface WeatherListener {

        /** 天气更新的具体内容.<br></br>
         * 天气可能直接是以前缓存的.<br></br>
         * 但是定位按照最新的进行返回
         *
         * @param location 定位结果
         * @param result 天气
         */
        fun onWeatherLoaded(location: LocationInfo, result: WeatherResult)

        /** 定位失败，或者没有可用的缓存天气 */
        fun onWeatherUnavailable()

    }

}
