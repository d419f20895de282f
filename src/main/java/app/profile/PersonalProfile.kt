/*
 * Serializable birth profile with a name, gender, birth date and optional time. copy gives the
 * independent instance that ProfileStore hands out, toCalendar turns the fields into a Calendar,
 * and isValid needs a name and a date that CalendarUtils accepts.
 */
package app.profile

import app.calendar.date.CalendarUtils
import java.io.Serializable
import java.util.Calendar

class PersonalProfile : Serializable {
    var personalName: String? = null
    var personalGender: Int = 0
    var bornYear: Int = 1985
    var bornMonth: Int = 1
    var bornDay: Int = 1
    /**
     * A value of -1 marks the hour or minute as unknown, and toCalendar then uses midnight.
     */
    var bornHour: Int = -1
    var bornMinute: Int = -1
    var lunarBirthday: Boolean = false

    fun copy(): PersonalProfile {
        val profile = PersonalProfile()
        profile.personalName = personalName
        profile.personalGender = personalGender
        profile.bornYear = bornYear
        profile.bornMonth = bornMonth
        profile.bornDay = bornDay
        profile.bornHour = bornHour
        profile.bornMinute = bornMinute
        profile.lunarBirthday = lunarBirthday

        return profile
    }

    fun formatBirthday(): String {
        return String.format("%04d年%02d月%02d日", bornYear, bornMonth, bornDay)
    }

    fun toCalendar(): Calendar {
        val calendar = Calendar.getInstance()
        // bornMonth is 1-based, so 1 becomes Calendar's January. Seconds keep the current clock's
        // value, since only hour, minute and millisecond are reset.
        calendar.set(bornYear, bornMonth - 1, bornDay)
        // Both values must be in range or both are ignored; for example, hour 8 with minute -1
        // gives 00:00.
        if (bornHour in 0..23 && bornMinute in 0..59) {
            calendar.set(Calendar.HOUR_OF_DAY, bornHour)
            calendar.set(Calendar.MINUTE, bornMinute)
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
        }

        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    fun isValid(): Boolean {
        return !personalName.isNullOrEmpty() && CalendarUtils.isInRange(toCalendar())
    }

}
