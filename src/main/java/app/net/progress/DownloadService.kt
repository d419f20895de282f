/*
 * Retrofit call that fetches the URL given per call as a streamed body, not one buffered whole in
 * memory.
 */
package app.net.progress

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadService {
    @Streaming
    @GET
    fun download(
        @Url url: String?
    ): Observable<ResponseBody>

}
