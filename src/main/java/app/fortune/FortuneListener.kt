/*
 * Contract through which fortune views ask their host to reload data or switch to a tab.
 */
package app.fortune

import android.os.Bundle
import app.calendar.tab.TabType

interface FortuneListener {
    fun refreshData(refresh: Boolean)

    fun showTab(type: TabType, bundle: Bundle? = null)
}
