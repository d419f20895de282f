/*
 * Lets Gson parse every response as the ApiResponse envelope and returns only its payload. For a
 * requested type T it builds the type ApiResponse<T>, asks the wrapped Gson factory for a
 * converter of that type, and wraps that converter in ResponseDataConverter, which checks the
 * code. It always returns a converter, never null.
 */
package app.net.convert

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * GsonConverter封装处理，处理通用数据格式，返回通用数据模型
 */
class GsonResponseConverterFactory(val gsonFactory: GsonConverterFactory?) :
    Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // For example, a call returning List<User> makes Gson parse ApiResponse<List<User>>.
        val wrappedType = WrappedParameterizedType(type)
        @Suppress("UNCHECKED_CAST")
        val converter =
            gsonFactory?.responseBodyConverter(wrappedType, annotations, retrofit) as Converter<ResponseBody, ApiResponse<Any?>>?
        return ResponseDataConverter(convert = converter)
    }

    private class WrappedParameterizedType(val type: Type) : ParameterizedType {
        override fun getActualTypeArguments(): Array<Type> {
            return arrayOf(type)
        }

        override fun getOwnerType(): Type? {
            return null
        }

        override fun getRawType(): Type {
            return ApiResponse::class.java
        }
    }

}
