/*
 * Click handler that swaps the first protocol dialog for a second "stay" dialog. That dialog gives
 * the final choice.
 */
package app.splash.protocol

import android.support.v4.app.FragmentManager
import android.view.View
import com.zalnevan.calendar.splash.protocol.ProtocolKindlyDialog
import com.zalnevan.calendar.splash.protocol.ProtocolStayDialog

class StayDialogClickListener(private val helper: ProtocolController, private val kindlyDialog: ProtocolKindlyDialog,
                              private val fragmentManager: FragmentManager) : View.OnClickListener {

    override fun onClick(view: View?) {
        kindlyDialog.dismissAllowingStateLoss()
        val stayDialog = ProtocolStayDialog()
        // Set false so tapping outside does not close the dialog, which would leave neither
        // callback called.
        stayDialog.cancelOnTouchOutside = false
        stayDialog.cancelListener = View.OnClickListener {
            stayDialog.dismissAllowingStateLoss()
            // Rejection stores nothing, so the acceptance flag stays as it was.
            helper.listener?.onRejected()
        }
        stayDialog.confirmListener = View.OnClickListener {
            stayDialog.dismissAllowingStateLoss()
            ProtocolController.saveAgreement(helper)
            helper.listener?.onAccepted()
        }
        stayDialog.show(fragmentManager, "protocol_stay")
    }
}
