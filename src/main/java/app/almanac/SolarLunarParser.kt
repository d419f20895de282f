package app.almanac

import app.cache.PaperStore
import app.cache.PrefsManager
import app.core.ignoreExceptionExecute
import org.json.JSONObject

/**
 * Imports the server's solar_term and lunar_info sections into LunarData's presets, keeps them for
 * the next start and holds their versions.
 */
object SolarLunarParser {
    private const val SOLAR_TERM_KEY = "sp_tab_version_prefix_solar_term"
    private const val LUNAR_INFO_KEY = "sp_tab_version_prefix_lunar_info"

    /**
     * Restores what earlier imports saved before any call can use the presets. Solar terms are
     * merged in; the lunar preset is replaced, and is null when nothing is stored.
     */
    init {
        PaperStore.read<HashMap<Int, IntArray>?>(SOLAR_TERM_KEY, null)?.let { LunarData.solarTermDays.putAll(it) }
        LunarData.lunarInfoPreset = PaperStore.read<IntArray?>(LUNAR_INFO_KEY, null)
    }

    fun getSolarTermRegulateVersion(): String = PrefsManager.getString(SOLAR_TERM_KEY, null) ?: ""

    fun getCalendarInfoVersion(): String = PrefsManager.getString(LUNAR_INFO_KEY, null) ?: ""

    /**
     * Section {"version", "data": {"2024": [24 days of the terms from 小寒], ...}}; true when a
     * year was imported.
     */
    fun parseSolarTerm(json: JSONObject?): Boolean {
        val version = ignoreExceptionExecute { json?.getString("version") }
        val data = ignoreExceptionExecute { json?.getJSONObject("data") }
        if (version.isNullOrEmpty() || data == null) return false
        val years = HashMap<Int, IntArray>()
        for (key in data.keys()) {
            val days = ignoreExceptionExecute { data.getJSONArray(key) } ?: continue
            val year = key.toIntOrNull() ?: continue
            // A year with any count other than 24 is skipped. optInt gives 0 for an entry that is
            // not a number.
            if (days.length() == 24) years[year] = IntArray(24) { days.optInt(it) }
        }
        // Nothing is saved and the version is unchanged unless at least one year was imported.
        if (years.isEmpty()) return false
        LunarData.solarTermDays.putAll(years)
        // Stores a HashMap copy of the whole merged map, not just this section's years, so the
        // next start restores all of them.
        PaperStore.write(SOLAR_TERM_KEY, HashMap(LunarData.solarTermDays))
        // The version is written only after the data, so a saved version always has its data
        // stored.
        PrefsManager.putString(SOLAR_TERM_KEY, version)
        return true
    }

    /**
     * Section {"version", "data": [one entry a year from 1900, as LunarData holds them]}; true when
     * the table was imported.
     */
    fun parseLunarInfo(json: JSONObject?): Boolean {
        val version = ignoreExceptionExecute { json?.getString("version") }
        val data = ignoreExceptionExecute { json?.getJSONArray("data") }
        // The table must have exactly as many entries as the built-in one. For example, one
        // missing year rejects the whole section.
        if (version.isNullOrEmpty() || data == null || data.length() != LunarData.lunarInfo().size) return false
        val table = IntArray(data.length()) { data.optInt(it) }
        LunarData.lunarInfoPreset = table
        PaperStore.write(LUNAR_INFO_KEY, table)
        PrefsManager.putString(LUNAR_INFO_KEY, version)
        return true
    }
}
