package app.calendar.date

/**
 * Which calendar a date value is expressed in.
 */
enum class CalendarType {
    SOLAR, // 阳历
    LUNAR  // 阴历
}
