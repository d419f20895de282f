/*
 * Builds the shared OkHttpClient for API calls when first used, with 30 s timeouts and a fixed
 * interceptor chain.
 */
package app.net

import app.core.AppConfig
import c.h.a.d.interceptor.ErrorWrapInterceptor
import c.h.a.d.interceptor.HeaderInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

object OkHttpHolder {

    var client: OkHttpClient

    init {
        val okHttpClientBuilder = OkHttpClient.Builder()
        // 30s
        okHttpClientBuilder.connectTimeout(30L, TimeUnit.SECONDS)
        okHttpClientBuilder.readTimeout(30L, TimeUnit.SECONDS)
        okHttpClientBuilder.writeTimeout(30L, TimeUnit.SECONDS)

        // Interceptors run in the order added. The debug logging interceptor goes last, so it logs
        // requests after the earlier three have handled them.
        okHttpClientBuilder.addInterceptor(ErrorWrapInterceptor())
        okHttpClientBuilder.addInterceptor(HeaderInterceptor())
        okHttpClientBuilder.addInterceptor(ServerOverride())

        // debug is read once at init, so changing it later does not add or remove body logging.
        if (AppConfig.debug) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            okHttpClientBuilder.addInterceptor(loggingInterceptor)
        }
        // client is a var, but RetrofitHolder takes its value when RetrofitHolder starts, so later
        // replacement does not reach that Retrofit.
        client = okHttpClientBuilder.build()
    }
}
