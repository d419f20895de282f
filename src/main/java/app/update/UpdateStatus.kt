/*
 * Stores the "new update available" flag in preferences and posts a WeekdayRecord event only when
 * the stored value changes; it also holds the in-memory check time and checked-today flag.
 */
package app.update

import app.cache.PrefsManager
import com.ralrazo.app.core.model.WeekdayRecord
import app.eventbus.EventBus

object UpdateStatus {

    var lastCheckTime: Long = 0L
    var checkedToday: Boolean = false

    fun setHasNewUpdate(has: Boolean) {
        // The old value is read before the write so that a change can be detected.
        val hasNewUpdate = hasNewUpdate()
        PrefsManager.putBoolean("sp_app_has_new_update_key", has)
        if (hasNewUpdate != has) {
            EventBus.post(WeekdayRecord())
        }
    }

    fun hasNewUpdate(): Boolean {
        return PrefsManager.getBoolean("sp_app_has_new_update_key", false)
    }
}
