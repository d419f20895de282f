package app.splash.protocol

import app.cache.PrefsManager

class ProtocolController {
    interface StateListener {
        fun onAccepted()
        fun onRejected()
    }

    companion object {
        /**
         * Stores acceptance under a versioned key; the controller argument is not read.
         */
        fun saveAgreement(controller: ProtocolController) {
            PrefsManager.get().storage.put("protocol_for_user_1.0", true)
        }
    }

    var listener: StateListener? = null
}
