/*
 * Builds the single Retrofit instance for API services on the shared OkHttp client. It has custom
 * Gson number adapters and an ordered list of converters, and createService hands out service
 * proxies from it.
 */
package app.net

import app.net.convert.GsonResponseConverterFactory
import app.net.convert.JsonObjectConverterFactory
import app.net.convert.StringConverterFactory
import c.h.a.d.convert.DoubleAdapter
import c.h.a.d.convert.FloatAdapter
import c.h.a.d.convert.IntAdapter
import c.h.a.d.convert.LongAdapter
import com.google.gson.GsonBuilder
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHolder {

    val retrofit: Retrofit

    init {
        val builder = GsonBuilder()
        // Each of the four adapters is keyed to a primitive Java class. Kotlin's Float::class.java
        // and Double::class.java also give the primitive float and double.
        builder.registerTypeAdapter(Int::class.javaPrimitiveType, IntAdapter())
        builder.registerTypeAdapter(Long::class.javaPrimitiveType, LongAdapter())
        builder.registerTypeAdapter(Float::class.java, FloatAdapter())
        builder.registerTypeAdapter(Double::class.java, DoubleAdapter())
        val gsonFactory: GsonConverterFactory = GsonConverterFactory.create(builder.create())

        // Retrofit tries converter factories in the order added. String and JsonObject handling
        // get the first chance, and the Gson-based factory comes last. Paths that start with "/",
        // such as "/api/switches", resolve from the host root.
        retrofit = Retrofit.Builder()
            .baseUrl("http://api.app.example/")
            .client(OkHttpHolder.client)
            .addConverterFactory(StringConverterFactory())
            .addConverterFactory(JsonObjectConverterFactory())
            .addConverterFactory(GsonResponseConverterFactory(gsonFactory))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    fun <T> createService(clazz: Class<out T>): T {
        return retrofit.create(clazz)
    }

}
