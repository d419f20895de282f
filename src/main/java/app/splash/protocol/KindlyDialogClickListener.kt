/*
 * Click handler for the first protocol dialog. It closes the dialog, stores acceptance and then
 * notifies the listener.
 */
package app.splash.protocol

import android.view.View
import com.zalnevan.calendar.splash.protocol.ProtocolKindlyDialog

class KindlyDialogClickListener(private val helper: ProtocolController, private val dialog: ProtocolKindlyDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        // dismissAllowingStateLoss does not throw if the activity has already saved its state.
        dialog.dismissAllowingStateLoss()
        ProtocolController.saveAgreement(helper)
        // If no listener is set, the acceptance is still stored.
        helper.listener?.onAccepted()
    }
}
