/*
 * Holds the accept/reject listener for the protocol dialogs and stores acceptance as a preference
 * flag.
 */
package app.splash.protocol

import app.cache.PrefsManager

class ProtocolController {
    interface StateListener {
        fun onAccepted()
        fun onRejected()
    }

    companion object {
        @JvmStatic
        fun saveAgreement(controller: ProtocolController) {
            // The stored flag is true under "protocol_for_user_1.0". Nothing here ever writes
            // false.
            PrefsManager.putBoolean("protocol_for_user_1.0", true)
        }
    }

    @JvmField
    var listener: StateListener? = null
}
