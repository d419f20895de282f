/*
 * Gson adapter for Int: serialize wraps the value in a JsonPrimitive, and deserialize reads it
 * with asInt. It returns defaultValue for a null or unreadable element and prints the stack trace
 * only in debug builds.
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
 * Description: Int 类型的 Gson 适配器, 解析失败时返回默认值
 */
class IntAdapter(val defaultValue: Int = 0) : JsonSerializer<Int>, JsonDeserializer<Int> {
    override fun serialize(src: Int?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonPrimitive(src)
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Int {
        if (json != null) {
            try {
                // A JSON number 1.5 truncates to 1, but the JSON string "1.5" fails integer
                // parsing and gives defaultValue.
                return json.asInt
            } catch (throwable: Throwable) {
                if (AppConfig.debug) {
                    throwable.printStackTrace()
                }
            }
        }
        return defaultValue
    }
}
