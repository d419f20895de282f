/*
 * Gson adapter for Float that works like the Double one: serialize wraps the value in a
 * JsonPrimitive, and deserialize reads the element with asFloat. A null or unreadable element
 * falls back to defaultValue instead of failing the parse.
 */
package c.h.a.d.convert

import app.core.AppConfig
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

/**
 * Description: Float 类型的 Gson 适配器, 解析失败时返回默认值
 */
class FloatAdapter(val defaultValue: Float = 0f) : JsonSerializer<Float>, JsonDeserializer<Float> {
    override fun serialize(src: Float?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonPrimitive(src)
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Float {
        if (json != null) {
            try {
                // A string such as "abc" throws here and ends in defaultValue; the stack trace is
                // printed only in debug builds.
                return json.asFloat
            } catch (throwable: Throwable) {
                if (AppConfig.debug) {
                    throwable.printStackTrace()
                }
            }
        }
        return defaultValue
    }
}
