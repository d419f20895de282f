/*
 * Retrofit service with one POST that has no body and returns the raw response as a String.
 */
package app.switches.api

import io.reactivex.Observable
import retrofit2.http.POST

interface SwitchService {

    @POST("/api/switches")
    fun fetchSwitches(): Observable<String>

}
