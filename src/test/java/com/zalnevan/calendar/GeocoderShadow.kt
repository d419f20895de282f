package com.zalnevan.calendar

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The addresses Android's geocoder finds, as a test sets them for every position.
 */
@Implements(Geocoder::class)
class GeocoderShadow {
    /**
     * Ignores the position and maxResults, and returns the whole list even when it is longer.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = addresses

    companion object {
        /**
         * TestApplication resets this to empty for each test.
         */
        var addresses: List<Address> = emptyList()
    }
}
