/*
 * Makes a dialog key listener that holds the back key when the fragment must not be cancelled.
 */
package app.base.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import com.dordenia.common.app.BaseDialogFragment

class DialogBackKeyListener(private val fragment: BaseDialogFragment) : DialogInterface.OnKeyListener {

    override fun onKey(dialogInterface: DialogInterface?, keycode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the key. The action is not checked, so both the down and up
        // events of back are swallowed, and all other keys pass through.
        return !fragment.cancelOnTouchOutside && keycode == KeyEvent.KEYCODE_BACK
    }

}
