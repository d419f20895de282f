/*
 * Handles the calendar base-info response. It pulls seven optional sections out of the JSON and
 * hands each to its importer or parser. It then clears cached festivals and posts an
 * AlmanacSnapshot event when the relevant imports report a change. A missing section costs only
 * that section, and any other throw inside the try body is swallowed.
 */
package app.calendar.info

import app.almanac.SolarLunarParser
import app.almanac.suit.CalendarImporter
import app.calendar.festival.FestivalManager
import app.core.AppConfig
import app.eventbus.EventBus
import app.net.BaseObserver
import app.util.ToastHook
import com.ralrazo.app.core.model.AlmanacSnapshot
import org.json.JSONObject

class CalendarInfoSubscriber : BaseObserver<Any>() {
    override fun onNext(response: Any) {
        // The cast sits outside the try, so a response that is not a JSONObject throws from onNext
        // instead of being caught below.
        val dataObj = response as JSONObject
        try {
            // getJSONObject throws when the key is absent or not an object. The catch turns that
            // into null, which is still passed to the importer, so each section is attempted
            // independently.
            val holidayObj = try { dataObj.getJSONObject("holiday") } catch (t: Throwable) {
                if (AppConfig.debug) { t.printStackTrace() }
                null
            }
            val insertHoliday = CalendarImporter.importHoliday(holidayObj)
            val solarTermObj = try { dataObj.getJSONObject("solar_term") } catch (t: Throwable) {
                if (AppConfig.debug) { t.printStackTrace() }
                null
            }
            val insertSolarTerm = SolarLunarParser.parseSolarTerm(solarTermObj)
            val commonFesObj = try { dataObj.getJSONObject("fes_common") } catch (t: Throwable) {
                if (AppConfig.debug) { t.printStackTrace() }
                null
            }
            val insertCommonFes = CalendarImporter.importFestivalFixation(commonFesObj)
            val extraFesObj = try { dataObj.getJSONObject("fes_extra") } catch (t: Throwable) {
                if (AppConfig.debug) { t.printStackTrace() }
                null
            }
            val insertExtraFes = CalendarImporter.importFestivalExtra(extraFesObj)
            val lunarObj = try { dataObj.getJSONObject("lunar_info") } catch (t: Throwable) {
                if (AppConfig.debug) { t.printStackTrace() }
                null
            }
            val insertLunar = SolarLunarParser.parseLunarInfo(lunarObj)
            val dailySuitObj = try { dataObj.getJSONObject("daily_yiji") } catch (t: Throwable) {
                if (AppConfig.debug) { t.printStackTrace() }
                null
            }
            // The daily and hourly suit-avoid imports run, but their results are not kept, so they
            // never trigger the cleanup or the event below.
            CalendarImporter.importDailySuitAvoid(dailySuitObj)
            val hourSuitObj = try { dataObj.getJSONObject("hourly_yiji") } catch (t: Throwable) {
                if (AppConfig.debug) { t.printStackTrace() }
                null
            }
            CalendarImporter.importHourSuitAvoid(hourSuitObj)
            // Festivals are cleared only when a festival import reports true. For example, holiday
            // true alone leaves them in place but still posts the event.
            if (insertCommonFes || insertExtraFes) {
                FestivalManager.clearFestivals()
            }
            if (insertHoliday || insertSolarTerm || insertCommonFes || insertExtraFes || insertLunar) {
                EventBus.post(AlmanacSnapshot())
            }
        } catch (e: Throwable) {
            if (AppConfig.debug) { e.printStackTrace() }
        }
    }

    override fun onHttpError(errorCode: Int, message: String?) {
        // Only error code 2 shows a toast; every other HTTP error is ignored here.
        if (errorCode == 2) {
            ToastHook.showToast("您的时间设置可能不对哦！")
        }
    }
}
