package app.calendar.festival

import android.util.SparseArray
import common.AppConfig
import common.res.ImageLoader
import common.utils.NumberUtils
import org.json.JSONObject

/**
 * Per-year text loaded from a raw JSON resource keyed by year.
 */
object CaniculeCache {
    private val descriptions = SparseArray<String>()
    val lock = Any()

    fun getDescription(year: Int): String? {
        var result: String? = null
        // Same lock as the writer, so a read never sees a half-filled array.
        synchronized(lock) {
            try {
                result = descriptions.get(year)
            } catch (e: Throwable) {
                if (AppConfig.DEBUG) {
                    e.printStackTrace()
                }
            }
        }
        return result
    }

    /**
     * Any non-empty cache ends it. Parsing happens outside the lock; only the fill is guarded, so
     * two concurrent first calls may both parse and put.
     */
    fun loadDescriptions() {
        if (descriptions.size() > 0) {
            return
        }

        val resDatas = ImageLoader.getRawResId("calendar_canicule_data")
        var jsonObject: JSONObject? = null
        val jsonString = ImageLoader.readRawText(AppConfig.context, resDatas)
        if (jsonString != null) {
            try {
                jsonObject = JSONObject(jsonString.trim())
            } catch (e: Throwable) {
                if (AppConfig.DEBUG) {
                    e.printStackTrace()
                }
            }
        }

        synchronized(lock) {
            if (jsonObject != null) {
                try {
                    val itr = jsonObject.keys()
                    while (itr.hasNext()) {
                        val key = itr.next()
                        val yearKey = NumberUtils.toInt(key, -1)
                        // Keys that are not positive integers are skipped.
                        if (yearKey <= 0) {
                            continue
                        }
                        // A non-string value throws ClassCastException, ending the loop; entries
                        // already put stay.
                        val vDescription = jsonObject.get(key) as String?
                        if (!vDescription.isNullOrEmpty()) {
                            descriptions.put(yearKey, vDescription)
                        }
                    }
                } catch (e: Throwable) {
                    if (AppConfig.DEBUG) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
