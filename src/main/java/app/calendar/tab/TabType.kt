/*
 * Identifies the three bottom tabs that TabManager creates and reports.
 */
package app.calendar.tab

enum class TabType {
    TAB_TYPE_MAIN,
    TAB_TYPE_HUANG,
    TAB_TYPE_FORTUNE
}
