/*
 * Converts versioned JSON payloads into database rows for the hour and daily suit/avoid tables,
 * fixed and extra festivals, and holidays. Every import method follows the same path. It rejects a
 * null payload or a missing or empty "version", reads the "data" node and parses entries, skipping
 * those that fail. It then writes through AppDatabase DAOs and saves the version under a key
 * specific to that table. The version is saved only after the database calls return normally; any
 * throwable reaching the outer catch returns false instead, and stack traces print only when
 * AppConfig.debug is set.
 */
package app.almanac.suit

import app.cache.PrefsManager
import app.calendar.cache.HolidayCache
import app.core.AppConfig
import app.db.festival.FestivalEntity
import app.db.festival.FestivalParser
import app.db.holiday.HolidayParser
import calendar.yiji.HourSuitAvoid
import app.db.suitavoid.DailySuitAvoid
import com.dordenia.database.internal.AppDatabase
import org.json.JSONObject
import java.util.Locale

/**
 * The object has no fields of its own; the state its methods touch is the database, PrefsManager
 * and, for holidays, HolidayCache.
 */
object CalendarImporter {

    // ─── Hour Suit Avoid ──────────────────────────────────────────────────────

    /**
     * 版本号为空时不导入；导入成功后记录版本号。
     */
    fun importHourSuitAvoid(json: JSONObject?): Boolean {
        // A null payload returns false before the try, so nothing is logged and no stored version
        // changes.
        if (json == null) return false
        return try {
            // getString throws when the key is absent; runCatching turns that into null, so the
            // check below returns false for both an absent and an empty version.
            val version = runCatching { json.getString("version") }
                .onFailure { if (AppConfig.debug) it.printStackTrace() }
                .getOrNull()
            if (version.isNullOrEmpty()) return false

            // A missing or non-object "data" returns false before any database write.
            val list: JSONObject = runCatching { json.getJSONObject("data") }
                .onFailure { if (AppConfig.debug) it.printStackTrace() }
                .getOrNull() ?: return false

            val items = mutableListOf<HourSuitAvoid>()
            for (jx in 0..11) {
                for (gz in 0..59) {
                    // Keys are jx and gz, each padded to two digits. For example, jx=9 and
                    // gz=30 give "0930". The loops cover 12 × 60 = 720 keys.
                    val key = String.format(Locale.US, "%02d%02d", jx, gz)
                    // An absent key is skipped with continue, so the list can hold fewer than 720
                    // rows, and an empty data object sends an empty list to update.
                    val childObj = runCatching { list.getJSONObject(key) }
                        .onFailure { if (AppConfig.debug) it.printStackTrace() }
                        .getOrNull() ?: continue

                    // A missing "Y" or "J" leaves that field null instead of dropping the row, so
                    // every present key still yields a row.
                    val suit = runCatching { childObj.getString("Y") }
                        .onFailure { if (AppConfig.debug) it.printStackTrace() }
                        .getOrNull()
                    val avoid = runCatching { childObj.getString("J") }
                        .onFailure { if (AppConfig.debug) it.printStackTrace() }
                        .getOrNull()

                    items.add(HourSuitAvoid(jx, gz, suit, avoid))
                }
            }

            // If update throws, control goes to the catch and the version below is not saved.
            AppDatabase.instance().hourSuitAvoidDao().update(items)

            // Each import method uses its own preference key, so each table's version is tracked
            // separately.
            PrefsManager.putString("sp_tab_version_prefix_hour_suit_avoid", version)
            true
        } catch (e: Throwable) {
            if (AppConfig.debug) e.printStackTrace()
            false
        }
    }

    // ─── Daily Suit Avoid ─────────────────────────────────────────────────────

    fun importDailySuitAvoid(json: JSONObject?): Boolean {
        if (json == null) return false
        return try {
            val version = runCatching { json.getString("version") }
                .onFailure { if (AppConfig.debug) it.printStackTrace() }
                .getOrNull()
            if (version.isNullOrEmpty()) return false

            val list: JSONObject = runCatching { json.getJSONObject("data") }
                .onFailure { if (AppConfig.debug) it.printStackTrace() }
                .getOrNull() ?: return false

            val items = mutableListOf<DailySuitAvoid>()
            // The parsing matches importHourSuitAvoid; only the entity type, DAO and version key
            // differ.
            for (jx in 0..11) {
                for (gz in 0..59) {
                    // This uses the same 720 jx and gz keys as the hour table, "0000" through
                    // "1159".
                    val key = String.format(Locale.US, "%02d%02d", jx, gz)
                    val childObj = runCatching { list.getJSONObject(key) }
                        .onFailure { if (AppConfig.debug) it.printStackTrace() }
                        .getOrNull() ?: continue

                    val suit = runCatching { childObj.getString("Y") }
                        .onFailure { if (AppConfig.debug) it.printStackTrace() }
                        .getOrNull()
                    val avoid = runCatching { childObj.getString("J") }
                        .onFailure { if (AppConfig.debug) it.printStackTrace() }
                        .getOrNull()

                    items.add(DailySuitAvoid(jx, gz, suit, avoid))
                }
            }

            AppDatabase.instance().dailySuitAvoidDao().update(items)

            PrefsManager.putString("sp_tab_version_prefix_daily_suit_avoid", version)
            true
        } catch (e: Throwable) {
            if (AppConfig.debug) e.printStackTrace()
            false
        }
    }

    // ─── Festival Fixation ────────────────────────────────────────────────────

    fun importFestivalFixation(json: JSONObject?): Boolean {
        if (json == null) return false
        return try {
            val version = runCatching { json.getString("version") }
                .onFailure { if (AppConfig.debug) it.printStackTrace() }
                .getOrNull()
            if (version.isNullOrEmpty()) return false

            // Here "data" must be an array, and each element goes through FestivalParser.
            val listNode = runCatching { json.getJSONArray("data") }
                .onFailure { if (AppConfig.debug) it.printStackTrace() }
                .getOrNull() ?: return false

            val items = mutableListOf<FestivalEntity>()
            val len = listNode.length()
            for (i in 0 until len) {
                // A non-object element becomes null and is still passed to FestivalParser.parse;
                // any element for which it returns null is dropped.
                val arrItem = runCatching { listNode.getJSONObject(i) }
                    .onFailure { if (AppConfig.debug) it.printStackTrace() }
                    .getOrNull()
                val item = FestivalParser.parse(arrItem)
                // Fixed festivals get type 1, while importFestivalExtra marks its rows 0; both
                // write through the same festival DAO.
                item?.let { it.type = 1; items.add(it) }
            }

            AppDatabase.instance().festivalDao().update(items)

            PrefsManager.putString("sp_tab_version_prefix_festival_fixation", version)
            true
        } catch (e: Throwable) {
            if (AppConfig.debug) e.printStackTrace()
            false
        }
    }

    // ─── Festival Extra ───────────────────────────────────────────────────────
    // 额外补充节日：type = 0。

    fun importFestivalExtra(json: JSONObject?): Boolean {
        if (json == null) return false
        return try {
            val version = runCatching { json.getString("version") }
                .onFailure { if (AppConfig.debug) it.printStackTrace() }
                .getOrNull()
            if (version.isNullOrEmpty()) return false

            val listNode = runCatching { json.getJSONArray("data") }
                .onFailure { if (AppConfig.debug) it.printStackTrace() }
                .getOrNull() ?: return false

            val items = mutableListOf<FestivalEntity>()
            val len = listNode.length()
            for (i in 0 until len) {
                val arrItem = runCatching { listNode.getJSONObject(i) }
                    .onFailure { if (AppConfig.debug) it.printStackTrace() }
                    .getOrNull()
                val item = FestivalParser.parse(arrItem)
                item?.let { it.type = 0; items.add(it) }
            }

            // deleteAll then insert run on the DAO that importFestivalFixation writes through, so
            // the order in which the two imports run can affect what the table ends up holding.
            AppDatabase.instance().festivalDao().deleteAll()
            AppDatabase.instance().festivalDao().insert(items)

            PrefsManager.putString("sp_tab_version_prefix_festival_extra", version)
            true
        } catch (e: Throwable) {
            if (AppConfig.debug) e.printStackTrace()
            false
        }
    }

    // ─── Holiday ─────────────────────────────────────────────────────────────

    fun importHoliday(json: JSONObject?): Boolean {
        if (json == null) return false
        return try {
            val version = runCatching { json.getString("version") }
                .onFailure { if (AppConfig.debug) it.printStackTrace() }
                .getOrNull()
            if (version.isNullOrEmpty()) return false

            val listNode = runCatching { json.getJSONArray("data") }
                .onFailure { if (AppConfig.debug) it.printStackTrace() }
                .getOrNull() ?: return false

            val len = listNode.length()
            for (i in 0 until len) {
                val arrItem = runCatching { listNode.getJSONObject(i) }
                    .onFailure { if (AppConfig.debug) it.printStackTrace() }
                    .getOrNull()
                // year falls back to -1 when the element is null or has no int "year"; the check
                // below then skips it, as it also skips a year of 0.
                val year = runCatching { arrItem?.getInt("year") }
                    .onFailure { if (AppConfig.debug) it.printStackTrace() }
                    .getOrNull() ?: -1
                if (year <= 0) continue

                // deleteByYear runs only once the parser returns an item, so a year whose entry
                // fails to parse keeps its old rows. Years are replaced one element at a time, so
                // an exception partway leaves earlier years already replaced while the version
                // stays unsaved.
                val item = HolidayParser.parse(arrItem) ?: continue
                AppDatabase.instance().holidayDao().deleteByYear(year)
                AppDatabase.instance().holidayDao().insert(item)
            }

            PrefsManager.putString("sp_tab_version_prefix_holiday", version)
            // The cache is cleared only on success; a failed import leaves HolidayCache as it was.
            HolidayCache.cache.clear()
            true
        } catch (e: Throwable) {
            if (AppConfig.debug) e.printStackTrace()
            false
        }
    }
}
