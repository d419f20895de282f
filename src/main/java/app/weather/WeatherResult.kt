/*
 * Holds one forecast response; SerializedName gives the JSON key of each server field, and
 * Serializable lets the whole object be written to the cache. WeatherRepository fills lon and lat
 * with the coordinates sent, for the later distance check.
 */
package app.weather

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class WeatherResult : Serializable {

    /** 发包时使用的经度 */
    var lon: String? = null
    /** 发包时使用的纬度 */
    var lat: String? = null
    /** 天气 */
    @SerializedName("weather")
    var weather: Forecast? = null
    /** 天气的URL */
    @SerializedName("url")
    var weatherUrl: String? = null

    class Forecast : Serializable {
        /** 时间戳 */
        @SerializedName("time")
        var time: Long = 0
        /** 天气类型ID */
        @SerializedName("condition_id")
        var conditionId: String? = null
        /** 白天气温 */
        @SerializedName("temp_day")
        var tempDay: String? = null
        /** 夜晚气温 */
        @SerializedName("temp_night")
        var tempNight: String? = null
        /** 天气状况文案 */
        @SerializedName("condition")
        var condition: String? = null
    }
}
