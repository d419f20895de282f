/*
 * Gives Retrofit a converter only for calls declared to return JSONObject. That converter parses
 * the body by hand, checks the envelope code and returns the inner data object. For any other type
 * the factory returns null, so Retrofit moves on to its next factory.
 */
package app.net.convert

import app.core.AppConfig
import c.h.a.d.error.ServiceErrorException
import c.h.a.d.error.TimeMismatchException
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * 自定义：服务器返回JSON对象
 */
class JsonObjectConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        return if (type == JSONObject::class.java) {
            JsonObjectConverter
        } else null
    }

    private object JsonObjectConverter : Converter<ResponseBody, JSONObject> {
        override fun convert(value: ResponseBody): JSONObject {
            // string() reads the whole body into memory. A parse error below is swallowed and
            // printed only when AppConfig.debug is set, which leaves json null.
            val body: String? = value.string()
            var json: JSONObject? = null
            try {
                json = body?.let {
                    JSONObject(it.trim())
                }
            } catch (t: Throwable) {
                if (AppConfig.debug) t.printStackTrace()
            }

            if (json != null) {
                val code = try {
                    json.getInt("code")
                } catch (t: Throwable) {
                    if (AppConfig.debug) t.printStackTrace()
                    null
                }
                val msg = try {
                    json.getString("msg")
                } catch (t: Throwable) {
                    if (AppConfig.debug) t.printStackTrace()
                    null
                }
                // data must be a JSON object. An array or a missing key leaves it null, so
                // {"code":0,"data":[1]} still ends in the error below.
                val data = try {
                    json.getJSONObject("data")
                } catch (t: Throwable) {
                    if (AppConfig.debug) t.printStackTrace()
                    null
                }

                // A missing or unreadable code counts as -1, so only an explicit 0 together with
                // an object payload succeeds.
                if ((code ?: -1) == 0 && data != null) {
                    return data
                }
                // Code 2 keeps its own type, as ResponseDataConverter gives it.
                if (code == 2) {
                    throw TimeMismatchException()
                }
            }

            // Every other failure path, including a non-zero code, surfaces as this one error
            // without the server message.
            throw ServiceErrorException("convert to JSONObject error")
        }
    }

}
