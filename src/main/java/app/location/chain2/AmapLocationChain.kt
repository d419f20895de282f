/*
 * Requests one AMap location fix and turns the result into a LocationInfo that is passed to the
 * chain's callback. The client is built on the app context when the object is created, and init
 * sets it to a one-shot, uncached mode with a 10 second timeout before attaching the listener.
 * Each result the listener receives, whether a fix or an error, produces one callback call.
 */
package app.location.chain2

import app.core.AppConfig
import app.location.chain.LocationCallback
import app.location.chain.LocationChain
import app.location.model.LocationInfo
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

class AmapLocationChain(callback: LocationCallback) : LocationChain(callback) {

    val locationClient: AMapLocationClient = AMapLocationClient(AppConfig.context)

    private val locationListener = object : AMapLocationListener {
        override fun onLocationChanged(location: AMapLocation?) {
            val info = LocationInfo()
            // Only a non-null location with errorCode 0 counts as a fix; its coordinates are
            // stored as decimal strings.
            if (location != null && location.errorCode == 0) {
                info.code = 0
                info.lat = location.latitude.toString()
                info.lon = location.longitude.toString()
                info.province = location.province
                info.municipality = location.city
                info.district = location.district
                info.street = location.street
                callback.onLocation(info)
            } else {
                // On failure, only code is set; every coordinate and address field stays null.
                info.code = 1
                callback.onLocation(info)
            }
        }
    }

    init {
        val clientOption = AMapLocationClientOption()
        clientOption.isOnceLocation = true //单次定位
        // The timeout is in milliseconds: 10 * 1000 = 10 seconds.
        clientOption.httpTimeOut = 10 * 1000L
        clientOption.isLocationCacheEnable = false //禁止定位缓存
        locationClient.setLocationOption(clientOption)
        locationClient.setLocationListener(locationListener)
    }

}
