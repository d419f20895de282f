/*
 * Seeds three database tables from bundled text resources: the daily and hourly suit/avoid tables
 * and the fixed-date festival table. run() handles them one after another with the same steps. It
 * reads a version string from PrefsManager and decides whether to reload. It then reads and parses
 * the resource text through ImageLoader, builds entities, writes them through the matching DAO
 * from AppDatabase, and stores the version string. Every stage catches Throwable and prints it
 * only when AppConfig.debug is set, so a failure in one table leaves earlier tables written and
 * does not stop later ones.
 */
package app.almanac.suit

import app.cache.PrefsManager
import app.core.AppConfig
import app.db.festival.FestivalEntity
import app.db.festival.FestivalParser
import app.db.suitavoid.DailySuitAvoid
import app.resource.ImageLoader
import calendar.yiji.HourSuitAvoid
import com.dordenia.database.internal.AppDatabase
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.Locale

/**
 * A stateless singleton; the only lasting effects of run() are the preference strings and database
 * rows it writes, so calling it again only repeats work for tables that still need a reload.
 */
object SuitAvoidInitializer : Runnable {
    override fun run() {
        /*
         * 离线化 每日宜忌信息, 数据更新时需要递增版本号
         */
        val dbVersion: String? = PrefsManager
            .getString("sp_tab_version_prefix_daily_suit_avoid", null)
        // True only when the stored string is exactly "1.0"; a missing key (null) or any other
        // stored value makes it false.
        val shouldUpdateDbVersion = "1.0" == dbVersion
        // Because of the short-circuit ||, the row count is queried only when the version matches,
        // so a matching version still reloads an emptied table. For example, on first launch the
        // stored value is null, so this is true; on a later launch with "1.0" stored and rows
        // present, it is false.
        var needUpdate: Boolean =
            !shouldUpdateDbVersion || AppDatabase.instance().dailySuitAvoidDao().count() <= 0
        // When the version already matches, the same value is written back. Otherwise it is
        // written only after a successful insert below, so a reload that fails is tried again on
        // the next run.
        if (shouldUpdateDbVersion) {
            PrefsManager.putString("sp_tab_version_prefix_daily_suit_avoid", "1.0")
        }
        if (needUpdate) {
            val dbResId: Int = ImageLoader.resIdOf("database_init_suit_avoid_day")
            // A null result skips the reload and leaves both the table and the stored version
            // unchanged.
            val dbData: String? = ImageLoader.readText(AppConfig.context, dbResId)
            var dbJson: JSONObject? = null
            if (dbData != null) {
                try {
                    // If parsing fails, dbJson stays null and the reload is skipped, as it is for
                    // missing text.
                    dbJson = JSONObject(dbData.trim())
                } catch (e: Throwable) {
                    if (AppConfig.debug) {
                        e.printStackTrace()
                    }
                }
            }

            if (dbJson != null) {
                try {
                    // The full list is built before the table is touched, so an exception escaping
                    // the loop leaves the existing rows in place.
                    val entityList: MutableList<DailySuitAvoid> = ArrayList()
                    // Keys are two zero-padded numbers joined together, giving 12 × 60 = 720
                    // lookups. For example, jx 3 and gz 7 give "0307".
                    for (jx in 0..11) {
                        for (gz in 0..59) {
                            val key: String =
                                String.format(Locale.US, "%02d%02d", jx, gz)
                            var item: JSONObject? = null
                            try {
                                // org.json throws when the key is absent or its value is not an
                                // object. The catch leaves item null and that pair gets no row, so
                                // the table can end up with fewer than 720 rows.
                                item = dbJson.getJSONObject(key)
                            } catch (e: Throwable) {
                                if (AppConfig.debug) {
                                    e.printStackTrace()
                                }
                            }

                            if (item != null) {
                                var good: String? = null
                                var bad: String? = null

                                try {
                                    // "Y" and "J" are read in separate try blocks, so if either is
                                    // missing the row is still stored, with null in that field.
                                    good = item.getString("Y")
                                } catch (e: Throwable) {
                                    if (AppConfig.debug) {
                                        e.printStackTrace()
                                    }
                                }

                                try {
                                    bad = item.getString("J")
                                } catch (e: Throwable) {
                                    if (AppConfig.debug) {
                                        e.printStackTrace()
                                    }
                                }

                                val entity = DailySuitAvoid(jx, gz, good, bad)
                                entityList.add(entity)
                            }
                        }
                    }

                    // 直接删除所有数据, 然后重新写入
                    AppDatabase.instance().dailySuitAvoidDao().deleteAll()
                    // Deleting first keeps rows from older data from remaining beside the new
                    // ones. If the insert throws, the empty table makes the next run reload even
                    // when the version is already stored.
                    AppDatabase.instance().dailySuitAvoidDao().insert(entityList)

                    // Written only after the insert returns, so the stored version marks a
                    // completed load.
                    PrefsManager
                        .putString("sp_tab_version_prefix_daily_suit_avoid", "1.0")
                } catch (e: Throwable) {
                    if (AppConfig.debug) {
                        e.printStackTrace()
                    }
                }
            }
        }

        /*
         * 离线化 每时辰宜忌信息, 数据更新时需要递增版本号
         */
        val hourDbVersion: String? = PrefsManager
            .getString("sp_tab_version_prefix_hour_suit_avoid", null)
        val hourShouldUpdateDbVersion = "1.0" == hourDbVersion
        // needUpdate is reused here; the hourly table follows the same version-or-empty rule, with
        // its own preference key.
        needUpdate =
            !hourShouldUpdateDbVersion || AppDatabase.instance().hourSuitAvoidDao().count() <= 0
        if (hourShouldUpdateDbVersion) {
            PrefsManager.putString("sp_tab_version_prefix_hour_suit_avoid", "1.0")
        }
        if (needUpdate) {
            val dbResId: Int = ImageLoader.resIdOf("database_init_suit_avoid_hour")
            val dbData: String? = ImageLoader.readText(AppConfig.context, dbResId)
            var dbJson: JSONObject? = null
            if (dbData != null) {
                try {
                    dbJson = JSONObject(dbData.trim())
                } catch (e: Throwable) {
                    if (AppConfig.debug) {
                        e.printStackTrace()
                    }
                }
            }

            if (dbJson != null) {
                try {
                    val entityList: MutableList<HourSuitAvoid> = ArrayList()
                    // The same scheme as the daily table applies: jx 0..11 and gz 0..59 form keys
                    // such as "0512", 720 lookups in all.
                    for (jx in 0..11) {
                        for (gz in 0..59) {
                            val key: String =
                                String.format(Locale.US, "%02d%02d", jx, gz)
                            var item: JSONObject? = null
                            try {
                                item = dbJson.getJSONObject(key)
                            } catch (e: Throwable) {
                                if (AppConfig.debug) {
                                    e.printStackTrace()
                                }
                            }

                            // As with the daily table, a missing key drops that pair, and a
                            // missing "Y" or "J" stores null.
                            if (item != null) {
                                var good: String? = null
                                var bad: String? = null

                                try {
                                    good = item.getString("Y")
                                } catch (e: Throwable) {
                                    if (AppConfig.debug) {
                                        e.printStackTrace()
                                    }
                                }

                                try {
                                    bad = item.getString("J")
                                } catch (e: Throwable) {
                                    if (AppConfig.debug) {
                                        e.printStackTrace()
                                    }
                                }

                                val entity = HourSuitAvoid(jx, gz, good, bad)
                                entityList.add(entity)
                            }
                        }
                    }

                    // 直接删除所有数据, 然后重新写入
                    AppDatabase.instance().hourSuitAvoidDao().deleteAll()
                    // Only the hourly table is affected here, so a failure in this stage leaves
                    // the daily table as already written.
                    AppDatabase.instance().hourSuitAvoidDao().insert(entityList)

                    PrefsManager
                        .putString("sp_tab_version_prefix_hour_suit_avoid", "1.0")
                } catch (e: Throwable) {
                    if (AppConfig.debug) {
                        e.printStackTrace()
                    }
                }
            }
        }

        /*
         * 离线化 固定日期节日信息, 数据更新时需要递增版本号
         */
        val festivalDbVersion: String? = PrefsManager
            .getString("sp_tab_version_prefix_festival_fixation", null)
        val festivalShouldUpdateDbVersion = "1.0" == festivalDbVersion
        // Emptiness is judged by countFixation, so that count alone decides whether a matching
        // version still reloads.
        needUpdate = !festivalShouldUpdateDbVersion ||
                AppDatabase.instance().festivalDao().countFixation() <= 0
        if (festivalShouldUpdateDbVersion) {
            PrefsManager.putString("sp_tab_version_prefix_festival_fixation", "1.0")
        }
        if (needUpdate) {
            val dbResId: Int = ImageLoader.resIdOf("database_init_festival_fixation")
            val dbData: String? = ImageLoader.readText(AppConfig.context, dbResId)
            // This resource is parsed as a JSON array of objects rather than an object keyed by
            // number pairs.
            var dbArray: JSONArray? = null
            if (dbData != null) {
                try {
                    dbArray = JSONArray(dbData.trim())
                } catch (e: Throwable) {
                    if (AppConfig.debug) {
                        e.printStackTrace()
                    }
                }
            }

            if (dbArray != null) {
                try {
                    val entityList: MutableList<FestivalEntity> = ArrayList()
                    val length = dbArray.length()
                    for (i in 0 until length) {
                        var item: JSONObject? = null
                        try {
                            // An element that is not an object leaves item null, and that null is
                            // still passed to FestivalParser.parse; an entity is kept only when
                            // parse returns non-null.
                            item = dbArray.getJSONObject(i)
                        } catch (e: Throwable) {
                            if (AppConfig.debug) {
                                e.printStackTrace()
                            }
                        }

                        val entity: FestivalEntity? = FestivalParser.parse(item)
                        if (entity != null) {
                            // Each entity kept from this resource is given type 1 before insert.
                            entity.type = 1
                            entityList.add(entity)
                        }
                    }

                    // No deleteAll runs before this insert, so existing festival rows stay and the
                    // parsed list is added to them.
                    AppDatabase.instance().festivalDao().insert(entityList)

                    // As in the other stages, the version is stored only after the insert returns.
                    PrefsManager
                        .putString("sp_tab_version_prefix_festival_fixation", "1.0")
                } catch (e: Throwable) {
                    // This is the last stage, so run() returns normally and the error is not
                    // passed on to the caller.
                    if (AppConfig.debug) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
