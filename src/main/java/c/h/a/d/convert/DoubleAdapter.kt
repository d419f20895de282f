/*
 * Gson adapter for Double: serialize wraps the value in a JsonPrimitive, and deserialize reads the
 * element with asDouble. It returns defaultValue when the element is null or cannot be read, so
 * one bad field yields the default instead of aborting the whole parse.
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
 * Description: Double 类型的 Gson 适配器, 解析失败时返回默认值
 */
class DoubleAdapter(val defaultValue: Double = 0.0) : JsonSerializer<Double>, JsonDeserializer<Double> {
    override fun serialize(src: Double?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonPrimitive(src)
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Double {
        if (json != null) {
            try {
                // A string such as "abc" throws NumberFormatException here, which the catch turns
                // into defaultValue.
                return json.asDouble
            } catch (throwable: Throwable) {
                if (AppConfig.debug) {
                    throwable.printStackTrace()
                }
            }
        }
        return defaultValue
    }
}
