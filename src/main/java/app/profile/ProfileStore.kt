package app.profile

import com.ralrazo.app.core.model.ReminderRecord
import com.shared.base.bus.EventDispatcher
import com.shared.base.storage.ObjectStorage
import com.shared.base.util.SignUtils

object ProfileStore {
    /**
     * Read once from storage at first access; it is null when nothing is stored.
     */
    @JvmField
    var profile: PersonalProfile? =
        ObjectStorage.read("personal_profile_storage_key") as PersonalProfile?

    fun buildKey(prefix: String): String {
        // A missing or invalid profile shares one fixed key, so every such case maps to the same
        // data.
        val _temp = profile?.let {
            if (it.isValid()) {
                "$prefix-${
                    SignUtils.hash("${it.personalName}-${it.personalGender}-${it.bornYear}-${it.bornMonth}-${it.bornDay}")
                }"
            } else {
                "personal_profile_unknown_key"
            }
        } ?: "personal_profile_unknown_key"

        return _temp
    }

    fun saveProfile(p: PersonalProfile?, notice: Boolean = true) {
        // Invalid or null profiles are ignored entirely: nothing is saved, replaced or announced.
        p?.takeIf {
            it.isValid()
        }?. let {
            ObjectStorage.save("personal_profile_storage_key", it)
            profile = it
            if (notice) {
                // Tells listeners the profile changed; pass notice = false to save without this
                // event.
                EventDispatcher.post(ReminderRecord())
            }
        }
    }

    /**
     * Hands out a copy, so changes made by callers do not reach the stored profile.
     */
    fun getProfile(): PersonalProfile? = profile?.copy()
}
