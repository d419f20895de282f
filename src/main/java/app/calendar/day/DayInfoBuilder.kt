/*
 * Builds and caches the label for one date. buildDayInfo collects festivals into a FestivalHolder
 * from rule-based checks, the solar and lunar festival tables, and lunar New Year's Eve. It then
 * reads the solar term and the plum-rain and canicule descriptions, and passes each candidate to
 * mergeLabel, which keeps the lowest priority value as the main text and the next as the previous
 * text. The cache is keyed by an Int chosen by callers and is filled only through putCache.
 */
package app.calendar.day

import android.graphics.Color
import android.support.v4.util.LruCache
import app.almanac.LunarCalendar
import app.calendar.date.CalendarUtils
import app.calendar.festival.CaniculeCache
import app.calendar.festival.FestivalHolder
import app.calendar.festival.FestivalManager
import app.calendar.festival.PlumRainCache
import app.db.festival.FestivalEntity
import java.util.Calendar

object DayInfoBuilder {
    @JvmField
    val dayCache = LruCache<Int, DayInfo>(3072)

    @JvmStatic
    fun putCache(dayKey: Int, dayInfo: DayInfo?) {
        dayInfo?.let {
            if (dayCache.get(dayKey) == null) {
                dayCache.put(dayKey, it)
            }
        }
    }

    @JvmStatic
    fun getCache(dayKey: Int): DayInfo? = dayCache.get(dayKey)

    @JvmStatic
    fun buildDayInfo(calendar: Calendar): DayInfo? {
        val dayInfo = DayInfo()

        FestivalManager.loadFestivals(false)

        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is 0-based, so entities and solar keys use month + 1; for example, May
        // reads as 4 here and is stored as 5.
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val holder = FestivalHolder()
        // Rule-based festivals are built on the spot rather than read from a table, each dated to
        // the given day with the current year as both year bounds and priority 50.
        if (FestivalManager.isWeekdayOfMonth(calendar, Calendar.MAY, 2)) {
            val mom = FestivalEntity(
                "3",
                month + 1,
                day,
                0,
                "母亲节",
                "母亲节",
                year,
                year,
                50,
                "cn",
                "",
                "https://baike.baidu.com/item/%E6%AF%8D%E4%BA%B2%E8%8A%82",
                1
            )
            holder.addFestival(mom)
        }

        if (FestivalManager.isWeekdayOfMonth(calendar, Calendar.JUNE, 3)) {
            val dad = FestivalEntity(
                "6",
                month + 1,
                day,
                0,
                "父亲节",
                "父亲节",
                year,
                year,
                50,
                "cn",
                "",
                "https://baike.baidu.com/item/%E7%88%B6%E4%BA%B2%E8%8A%82",
                1
            )
            holder.addFestival(dad)
        }

        if (FestivalManager.isThanksgiving(calendar)) {
            val thx = FestivalEntity(
                "13",
                month + 1,
                day,
                0,
                "感恩节",
                "感恩节",
                year,
                year,
                50,
                "cn",
                "",
                "https://baike.baidu.com/item/%E6%84%9F%E6%81%A9%E8%8A%82",
                1
            )
            holder.addFestival(thx)
        }

        if (FestivalManager.isBeforeQingMing(calendar)) {
            val hs = FestivalEntity(
                "21",
                month + 1,
                day,
                0,
                "寒食节",
                "寒食节",
                year,
                year,
                50,
                "cn",
                "",
                "https://baike.baidu.com/item/%E5%AF%92%E9%A3%9F%E8%8A%82",
                1
            )
            holder.addFestival(hs)
        }

        // The solar date (1-based month, trailing 0) is looked up in the solar map; the lunar date
        // (trailing 1) in the lunar map, where FestivalManager files festivals with lunar = 1.
        val solarFest = FestivalManager.getSolarFestival(CalendarUtils.toDateKey(month + 1, day, 0))
        if (solarFest != null && !solarFest.isEmpty()) {
            solarFest.removeMismatched(year)
            holder.addFestival(solarFest.primaryFestival)
            holder.addFestival(solarFest.secondaryFestival)
        }

        // The lunar month and day become the key for the lunar festival table.
        val lunarDate = LunarCalendar.solarToLunar(year, month, day)
        val lunarFest = FestivalManager.getLunarFestival(CalendarUtils.toDateKey(lunarDate.month, lunarDate.day, 1))
        if (lunarFest != null && !lunarFest.isEmpty()) {
            lunarFest.removeMismatched(year)
            holder.addFestival(lunarFest.primaryFestival)
            holder.addFestival(lunarFest.secondaryFestival)
        }

        val eve = FestivalManager.isNewYearEve(lunarDate)
        if (eve) {
            val eveRecord = FestivalEntity(
                "9",
                month + 1,
                day,
                0,
                "除夕",
                "除夕",
                year,
                year,
                50,
                "cn",
                "",
                "https://baike.baidu.com/item/%E9%99%A4%E5%A4%95",
                1
            )
            holder.addFestival(eveRecord)
        }

        val solarTerm = LunarCalendar.getSolarTermName(calendar)
        // Each description cache loads only when it is empty, so an empty load result makes the
        // next call try loading again.
        if (PlumRainCache.getDescriptions().size <= 0) {
            PlumRainCache.loadDescriptions()
        }

        // Packs the date as a yyyymmdd number; for example, 15 July 2023 gives 2023*10000 + 7*100
        // + 15 = 20230715.
        val plumRain = PlumRainCache.getDescription(year * 10000 + (month + 1) * 100 + day)

        if (CaniculeCache.getDescriptions().size <= 0) {
            CaniculeCache.loadDescriptions()
        }

        val canicule = CaniculeCache.getDescription(year * 10000 + (month + 1) * 100 + day)
        // Festivals use their own priority with type 3.
        if (!holder.isEmpty()) {
            holder.primaryFestival?.let {
                mergeLabel(dayInfo, it.shortName, 3, it.priority)
            }
            holder.secondaryFestival?.let {
                mergeLabel(dayInfo, it.shortName, 3, it.priority)
            }
        }
        // The fixed values 1000, 2000 and 3000 let a festival below 1000 keep the main text over a
        // solar term, and a solar term win over plum rain and canicule.
        if (solarTerm != null && solarTerm.isNotEmpty()) {
            mergeLabel(dayInfo, solarTerm, 2, 1000)
        }
        if (plumRain != null && plumRain.isNotEmpty()) {
            mergeLabel(dayInfo, plumRain, 4, 2000)
        }
        if (canicule != null && canicule.isNotEmpty()) {
            mergeLabel(dayInfo, canicule, 1, 3000)
        }
        // A DayInfo with empty text is never returned, so null marks an unlabelled day.
        return if (dayInfo.hasText()) dayInfo else null
    }

    // A lower priority value takes the main text; the runner-up is kept as the previous text.
    @JvmStatic
    fun mergeLabel(
        day: DayInfo?,
        label: String?,
        type: Int,
        priority: Int
    ) {
        // A null day or a null or empty label does nothing. For example, 'A' at 50 becomes the
        // text, then 'B' at 1000 becomes the previous text, and 'C' at 2000 is dropped because
        // 2000 is not below 1000.
        day?.apply {
            if (!label.isNullOrEmpty()) {
                if (text.isEmpty()) {
                    text = label
                    this.type = type
                    this.priority = priority
                } else if (priority < this.priority) {
                    previousText = text
                    highlightColor = Color.parseColor("#666666")
                    backgroundColor = Color.parseColor("#fff3c3")
                    previousPriority = this.priority

                    text = label
                    this.type = type
                    this.priority = priority
                } else {
                    // The previous slot takes the label only when it is empty or the new value is
                    // lower, so equal priorities leave it as it is.
                    if (previousText.isEmpty() || priority < previousPriority) {
                        previousText = label
                        highlightColor = Color.parseColor("#666666")
                        backgroundColor = Color.parseColor("#fff3c3")
                        previousPriority = priority
                    }
                }
            }
        }
    }

}
