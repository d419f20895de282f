package app.net

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * When the system property [PROPERTY] names a server (for example http://127.0.0.1:8080), every
 * request goes there instead of the host the code names; without it requests are left as they are.
 */
class ServerOverride : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // A value HttpUrl.parse cannot read is ignored like a missing one.
        val server = System.getProperty(PROPERTY)?.let { HttpUrl.parse(it) } ?: return chain.proceed(request)
        // Only scheme, host and port change. Path, query, headers and body are kept, so /v1?a=1
        // goes to the same path on the override server.
        val url = request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }

    companion object {
        const val PROPERTY = "calendar.server"
    }
}
