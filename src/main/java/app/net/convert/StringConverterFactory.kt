/*
 * Returns the raw body text for calls declared to return exactly String. For any other type it
 * returns null, so Retrofit tries its next factory.
 */
package app.net.convert

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * 自定义：服务器返回字符串
 */
class StringConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        return if (type == String::class.java) {
            StringConverter
        } else null
    }

    private object StringConverter : Converter<ResponseBody, String> {
        override fun convert(value: ResponseBody): String {
            // Reads the whole body into memory as one string.
            return value.string()
        }
    }

}
