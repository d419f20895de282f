/*
 * Declares the Retrofit endpoints for calendar base data and operations config, both posted as
 * form-encoded field maps and returned as RxJava Observables.
 */
package app.calendar.info

import io.reactivex.Observable
import app.operation.OperationConfig
import org.json.JSONObject
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CalendarApi {

    @POST("/api/calender/baseinfo")
    @FormUrlEncoded
    fun getBaseInfo(@FieldMap data: Map<String, String>): Observable<JSONObject>

    @POST("/api/operations/all")
    @FormUrlEncoded
    fun getOperations(@FieldMap data: Map<String, String>): Observable<OperationConfig>

}
