/*
 * Posts the stored profile's birthday to the fortune endpoint and hands the parsed FortuneData to
 * a FortuneSubscriber, which caches it and forwards it to the caller's callback. The Retrofit
 * service is built lazily on first use and then reused. The request runs on the IO scheduler, and
 * its results are delivered on the Android main thread.
 */
package app.fortune.network

import app.net.RetrofitHolder
import app.profile.ProfileStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.util.LinkedHashMap
import java.util.Locale

object FortuneRepository {

    /**
     * Holds the shared service once it is created; getService reads and fills it under a lock on
     * this object.
     */
    private var service: FortuneApi? = null

    // 获取接口
    private fun getService(): FortuneApi {
        var instance = service
        if (instance == null) {
            // Re-checks inside the lock so that two threads racing past the first check build only
            // one service.
            synchronized(this) {
                instance = service
                if (instance == null) {
                    instance = RetrofitHolder.createService(FortuneApi::class.java)
                    service = instance
                }
            }
        }
        // A local var changed inside the lambda loses its smart cast; both paths have assigned it
        // by this point, so it is non-null.
        return instance!!
    }

    fun loadFortune(callback: FortuneCallback?) {
        // The subscriber owns caching and the callback, so callback may be null and results are
        // still cached.
        val subscriber = FortuneSubscriber(callback)
        getService()
            .fetchFortune(
                LinkedHashMap<String, String>().apply {
                    // With no profile, the map stays empty and the request is sent with no
                    // birthday field.
                    ProfileStore.profile?.let {
                        // Locale.US keeps the digits ASCII, and zero-padding gives a fixed width:
                        // year 1990, month 3, day 7 becomes "1990-03-07".
                        String.format(
                            Locale.US,
                            "%04d-%02d-%02d",
                            it.bornYear,
                            it.bornMonth,
                            it.bornDay
                        )
                    }?.let { this["birthday"] = it }
                }
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    interface FortuneApi {
        @FormUrlEncoded
        @POST("/api/fortune/tell")
        fun fetchFortune(@FieldMap params: Map<String, String>): Observable<FortuneData>
    }

    interface FortuneCallback {
        fun onSuccess(data: FortuneData)
        fun onError()
    }

}
