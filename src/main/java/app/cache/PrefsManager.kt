/*
 * Reads and writes typed values by key in a private preference file that is looked up through
 * AppConfig.context on every call. Each put queues its edit with apply(), so a read right after it
 * already sees the new value while the disk write finishes in the background.
 */
package app.cache

import android.content.Context
import android.content.SharedPreferences
import app.core.AppConfig

/**
 * The app's key-value settings, kept in one SharedPreferences file.
 */
object PrefsManager {
    private val prefs: SharedPreferences
        get() = AppConfig.context.getSharedPreferences("calendar_prefs", Context.MODE_PRIVATE)

    fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)

    /**
     * A null value removes the key, as SharedPreferences does for putString, so a later getString
     * returns the caller's default.
     */
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun remove(key: String) = prefs.edit().remove(key).apply()
}
