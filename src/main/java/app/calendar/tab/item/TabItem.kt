package app.calendar.tab.item

import app.calendar.tab.TabType

/**
 * One tab entry: the type is fixed, while the label and icon resource ids may change.
 */
class TabItem(
    val type: TabType,
    var tabName: String,
    var iconNormal: Int,
    var iconSelected: Int
) {
}
