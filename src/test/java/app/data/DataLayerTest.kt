/*
 * Runs the data layer on Robolectric against the app database and preferences. It covers the
 * offline tables seeded on first start, day labels from DayInfoBuilder, holiday and suit/avoid
 * lookups, and imports of server sections through CalendarImporter. Each table's version is kept
 * under a preference key prefixed with sp_tab_version_prefix_. SuitAvoidInitializer reseeds a
 * table only when that key is missing, and each accepted import writes the section's version under
 * the same key.
 */
package app.data

import app.almanac.AlmanacData
import app.almanac.LunarCalendar
import app.almanac.suit.CalendarImporter
import app.almanac.suit.SuitAvoidInitializer
import app.cache.PrefsManager
import app.calendar.cache.HolidayCache
import app.calendar.day.DayInfoBuilder
import app.calendar.festival.FestivalManager
import app.db.suitavoid.DailySuitAvoid
import com.dordenia.database.internal.AppDatabase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * A getter, so each use reads AppDatabase.instance() again rather than a value captured when
     * the test object was built.
     */
    private val db get() = AppDatabase.instance()

    /**
     * Takes a 1-based month and subtracts one for Calendar, whose months start at 0; the result is
     * null when the day has no label.
     */
    private fun label(year: Int, month: Int, day: Int): String? =
        DayInfoBuilder.buildDayInfo(Calendar.getInstance().apply { clear(); set(year, month - 1, day) })?.text

    /**
     * The row is found by the month ordinal and the day serial that LunarCalendar derives from the
     * same 1-based date.
     */
    private fun suitAvoid(year: Int, month: Int, day: Int): DailySuitAvoid? = AlmanacData.findSuitAvoid(
        LunarCalendar.getMonthOrdinal(year, month - 1, day), LunarCalendar.toDateSerial(year, month - 1, day))

    @Test
    fun firstStartFillsTheOfflineTablesOnce() {
        assertEquals(720, db.dailySuitAvoidDao().count())
        assertEquals(720, db.hourSuitAvoidDao().count())
        assertEquals(24, db.festivalDao().countFixation())
        for (table in listOf("daily_suit_avoid", "hour_suit_avoid", "festival_fixation")) {
            assertEquals("1.0", PrefsManager.getString("sp_tab_version_prefix_$table", null))
        }

        // Row (0, 0) is edited, then the initializer runs while the version key is still stored,
        // so the edit survives: seeding happens once per stored version.
        db.dailySuitAvoidDao().update(listOf(DailySuitAvoid(0, 0, "changed", "changed")))
        SuitAvoidInitializer.run()
        assertEquals("changed", suitAvoidRow(0, 0).yi)

        // Removing only the daily table's version key makes the next run reseed that table and
        // overwrite the edit.
        PrefsManager.remove("sp_tab_version_prefix_daily_suit_avoid")
        SuitAvoidInitializer.run()
        assertFalse("changed" == suitAvoidRow(0, 0).yi)
    }

    @Test
    fun tableKeysAreReadInALocaleWithOtherDigits() {
        val locale = Locale.getDefault()
        // The default locale is switched to Arabic so the seed and import must still turn keys
        // such as 0000 into numbers; the finally block restores the locale for the tests that
        // follow.
        Locale.setDefault(Locale.forLanguageTag("ar"))
        try {
            PrefsManager.remove("sp_tab_version_prefix_daily_suit_avoid")
            PrefsManager.remove("sp_tab_version_prefix_hour_suit_avoid")
            SuitAvoidInitializer.run()
            assertEquals(720, db.dailySuitAvoidDao().count())
            assertEquals(720, db.hourSuitAvoidDao().count())

            val data = JSONObject().put("0000", JSONObject().put("Y", "祭祀"))
            // Key 0000 lands on hour row jx 0, gz 0, as the find(0, 0) read confirms.
            assertTrue(CalendarImporter.importHourSuitAvoid(JSONObject().put("version", "2").put("data", data)))
            assertEquals("祭祀", db.hourSuitAvoidDao().find(0, 0)!!.yi)
        } finally {
            Locale.setDefault(locale)
        }
    }

    /**
     * findSuitAvoid is called with jx + 2 and must return the row whose jx is jx, so the also
     * block checks both keys of the row it got.
     */
    private fun suitAvoidRow(jx: Int, gz: Int): DailySuitAvoid =
        AlmanacData.findSuitAvoid(jx + 2, gz)!!.also { assertEquals(listOf(jx, gz), listOf(it.jx, it.gz)) }

    @Test
    fun labelsOfADay() {
        // The days mix fixed dates, lunar dates, solar terms and rule-based days: 母亲节, 父亲节 and 感恩节
        // are May 12, June 16 and Nov 28, the second Sunday of May, third Sunday of June and
        // fourth Thursday of November 2024.
        assertEquals("国庆节", label(2024, 10, 1))
        assertEquals("中秋节", label(2024, 9, 17))
        assertEquals("立春", label(2024, 2, 4))
        assertEquals("入梅", label(2024, 6, 11))
        assertEquals("初伏", label(2024, 7, 15))
        assertEquals("母亲节", label(2024, 5, 12))
        assertEquals("父亲节", label(2024, 6, 16))
        assertEquals("感恩节", label(2024, 11, 28))
        assertEquals("寒食节", label(2024, 4, 3))
        assertEquals("除夕", label(2024, 2, 9))
        // March 13, 2024 has no label, so label() returns null.
        assertNull(label(2024, 3, 13))
    }

    @Test
    fun labelPriorityAndYearRange() {
        // Calendar month 9 is October; on 2020-10-01 two festivals meet, text holds 国庆节 and
        // previousText keeps 中秋节.
        val both = DayInfoBuilder.buildDayInfo(Calendar.getInstance().apply { clear(); set(2020, 9, 1) })!!
        assertEquals("国庆节", both.text)
        assertEquals("中秋节", both.previousText)
        // 植树节 is kept from 1979 on; before that the day is plain.
        assertEquals("植树节", label(1979, 3, 12))
        assertNull(label(1978, 3, 12))
        // A festival (priority 10) beats the solar term on the same day.
        assertEquals("春节", label(1996, 2, 19))
    }

    @Test
    fun holidayStatusAfterImport() {
        // Dates are MMDD strings per year; work days read as 1, rest days as 0 and unlisted days
        // as -1, as the checks on Feb 4, 10 and 11 show.
        val section = JSONObject("""{"version":"7","data":[{"year":2024,"work":["0204","0218"],"rest":["0210","1301"]}]}""")
        assertEquals(-1, HolidayCache.get(2024, 2, 4))
        assertTrue(CalendarImporter.importHoliday(section))
        assertEquals(1, HolidayCache.get(2024, 2, 4))
        assertEquals(0, HolidayCache.get(2024, 2, 10))
        assertEquals(-1, HolidayCache.get(2024, 2, 11))
        // The section's version, 7, is stored under the holiday key.
        assertEquals("7", PrefsManager.getString("sp_tab_version_prefix_holiday", null))

        // Version 8 lists only a rest day on May 1 and Feb 4 goes back to -1, so an import
        // replaces the earlier holiday entries instead of adding to them.
        assertTrue(CalendarImporter.importHoliday(JSONObject("""{"version":"8","data":[{"year":2024,"rest":["0501"]}]}""")))
        assertEquals(-1, HolidayCache.get(2024, 2, 4))
        assertEquals(0, HolidayCache.get(2024, 5, 1))
    }

    @Test
    fun dailySuitAvoidOfADay() {
        // 2024-02-10 is a 满 day of the 寅 month.
        val row = suitAvoid(2024, 2, 10)!!
        assertEquals("嫁娶 祈福 开市 交易 祭祀", row.getYi())
        assertEquals("造葬 赴任 求医", row.getJi())

        // The import key is jx and gz, each padded to two digits, the same form as 0000 in the
        // hour table.
        val data = JSONObject().put("%02d%02d".format(row.jx, row.gz), JSONObject().put("Y", "祭祀"))
        assertTrue(CalendarImporter.importDailySuitAvoid(JSONObject().put("version", "2").put("data", data)))
        assertEquals("祭祀", suitAvoid(2024, 2, 10)!!.getYi())
        // The entry gave only Y; the row's Ji now reads 无, not the seeded list.
        assertEquals("无", suitAvoid(2024, 2, 10)!!.getJi())
    }

    @Test
    fun importingServerSections() {
        // Hour key 0000 gets Y and J, and version 3 is stored for the hour table.
        val hourKey = JSONObject().put("0000", JSONObject().put("Y", "出行").put("J", "动土"))
        assertTrue(CalendarImporter.importHourSuitAvoid(JSONObject().put("version", "3").put("data", hourKey)))
        assertEquals("3", PrefsManager.getString("sp_tab_version_prefix_hour_suit_avoid", null))

        val fixed = JSONObject("""{"version":"4","data":[{"id":"111","month":10,"date":1,"lunar":0,"name":"国庆","short_name":"国庆","priority":5}]}""")
        assertTrue(CalendarImporter.importFestivalFixation(fixed))
        val extra = JSONObject("""{"version":"5","data":[{"id":"900","month":3,"date":14,"name":"白色情人节","short_name":"白色情人节","priority":300}]}""")
        assertTrue(CalendarImporter.importFestivalExtra(extra))
        // Festivals are reloaded with true after the imports so the labels below read the imported
        // rows.
        FestivalManager.loadFestivals(true)
        // The imported short_name becomes the label for Oct 1, and the extra festival with
        // priority 300 labels March 14.
        assertEquals("国庆", label(2024, 10, 1))
        assertEquals("白色情人节", label(2024, 3, 14))
        assertEquals("5", PrefsManager.getString("sp_tab_version_prefix_festival_extra", null))

        // A section without version or data writes nothing.
        assertFalse(CalendarImporter.importFestivalExtra(JSONObject("""{"data":[]}""")))
        assertFalse(CalendarImporter.importHoliday(JSONObject("""{"version":"9"}""")))
        assertFalse(CalendarImporter.importDailySuitAvoid(null))
        // The three rejected imports changed neither the festival rows nor the stored extra
        // version.
        assertEquals(25, db.festivalDao().getAllFestivals().size)
        assertEquals("5", PrefsManager.getString("sp_tab_version_prefix_festival_extra", null))
    }
}
