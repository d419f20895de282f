/*
 * Keeps per-year description strings parsed once from a bundled JSON resource and shared across
 * threads. loadDescriptions writes into the SparseArray and the getters read it, all under one
 * lock. Before any entry is stored, getDescription returns null and getDescriptions an empty list.
 */
package app.calendar.festival

import android.util.SparseArray
import app.core.AppConfig
import app.resource.ImageLoader
import app.util.NumberParser
import org.json.JSONObject

object PlumRainCache {
    private val descriptions = SparseArray<String>()
    val lock = Any()

    fun getDescription(year: Int): String? {
        var result: String? = null
        synchronized(lock) {
            try {
                result = descriptions.get(year)
            } catch (e: Throwable) {
                if (AppConfig.debug) {
                    e.printStackTrace()
                }
            }
        }
        return result
    }

    /**
     * The list follows ascending year order because SparseArray sorts its keys.
     */
    fun getDescriptions(): List<String> = synchronized(lock) {
        List(descriptions.size()) { descriptions.valueAt(it) }
    }

    /**
     * Once any entry is present this returns at once, so later calls do not reread the resource.
     */
    fun loadDescriptions() {
        if (descriptions.size() > 0) {
            return
        }

        val resId = ImageLoader.resIdOf("calendar_plumrain_data")
        var jsonObject: JSONObject? = null
        val jsonString = ImageLoader.readText(AppConfig.context, resId)
        if (jsonString != null) {
            try {
                jsonObject = JSONObject(jsonString.trim())
            } catch (e: Throwable) {
                if (AppConfig.debug) {
                    e.printStackTrace()
                }
            }
        }

        // The lock covers only the insertion loop, not the resource read or the parse. Keys
        // parsing to zero or below and null or empty values are skipped. A non-string value
        // throws, stopping the loop while keeping the entries already inserted.
        synchronized(lock) {
            if (jsonObject != null) {
                try {
                    val itr = jsonObject.keys()
                    while (itr.hasNext()) {
                        val key = itr.next()
                        val yearKey = NumberParser.parseInt(key, -1)
                        if (yearKey <= 0) {
                            continue
                        }
                        val description = jsonObject.get(key) as String?
                        if (!description.isNullOrEmpty()) {
                            descriptions.put(yearKey, description)
                        }
                    }
                } catch (e: Throwable) {
                    if (AppConfig.debug) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
