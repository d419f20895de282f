/*
 * Holds a tab's type, label, and normal and selected icon resource ids.
 */
package app.calendar.tab.item

import app.calendar.tab.TabType

class TabItem(
    @JvmField
    val type: TabType,
    @JvmField
    var tabName: String,
    @JvmField
    var iconNormal: Int,
    @JvmField
    var iconSelected: Int
) {
}
