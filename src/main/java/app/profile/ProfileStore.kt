/*
 * Keeps the current profile in memory, read from PaperStore under a fixed key when the object is
 * first used. Valid profiles are written back, and saving can post a ReminderRecord on the
 * EventBus.
 */
package app.profile

import com.ralrazo.app.core.model.ReminderRecord
import app.cache.PaperStore
import app.eventbus.EventBus
import app.util.SignUtils

object ProfileStore {
    @JvmField
    var profile: PersonalProfile? =
        PaperStore.read<PersonalProfile?>("personal_profile_storage_key", null)

    /**
     * The same name, gender and birth date always give the same key, since hour, minute and the
     * lunar flag are not hashed. A missing or invalid profile gets one shared fallback key.
     */
    fun buildKey(prefix: String): String {
        return profile?.let {
            if (it.isValid()) {
                "$prefix-${
                    SignUtils.md5("${it.personalName}-${it.personalGender}-${it.bornYear}-${it.bornMonth}-${it.bornDay}")
                }"
            } else {
                "personal_profile_unknown_key"
            }
        } ?: "personal_profile_unknown_key"
    }

    /**
     * A null or invalid profile is ignored silently, with nothing written or posted.
     */
    fun saveProfile(p: PersonalProfile?, notice: Boolean = true) {
        p?.takeIf {
            it.isValid()
        }?.let {
            PaperStore.write("personal_profile_storage_key", it)
            profile = it
            if (notice) {
                EventBus.post(ReminderRecord())
            }
        }
    }

    fun getProfile(): PersonalProfile? = profile?.copy()
}
