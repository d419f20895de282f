package c.h.a.d.interceptor

import c.h.a.d.error.ApiException
import okhttp3.Interceptor
import okhttp3.Response

import java.io.IOException

/**
 * Description:网络请求异常包装
 *
 */
class ErrorWrapInterceptor : Interceptor {

    /**
     * Rewraps any failure as a plain IOException so callers only see one type; the message is kept
     * and the failure itself is the cause. An ApiException passes unchanged, so its code reaches
     * the caller.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return try {
            chain.proceed(request)
        } catch (throwable: Exception) {
            if (throwable is ApiException) throw throwable
            throw IOException(throwable.message, throwable)
        }
    }

}
