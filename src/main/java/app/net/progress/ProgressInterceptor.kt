/*
 * OkHttp interceptor that leaves the request, status and headers unchanged but wraps the response
 * body in ProgressResponseBody, so its reads are counted.
 */
package app.net.progress

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

class ProgressInterceptor  : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse: Response = chain.proceed(chain.request())
        val originalResponseBody: ResponseBody? = originalResponse.body()
        // A null body stays null.
        val progressResponseBody = originalResponseBody?.let { ProgressResponseBody(it) }
        return originalResponse
            .newBuilder()
            .body(progressResponseBody)
            .build()
    }
}
