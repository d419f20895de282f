package app.fortune

import android.os.Bundle
import app.calendar.tab.TabType

/**
 * Receives loading-state changes and each tab's loaded data, packed in a Bundle.
 */
interface FortuneListener {
    fun setLoading(isLoading: Boolean)

    fun onDataLoaded(type: TabType, bundle: Bundle)
}
