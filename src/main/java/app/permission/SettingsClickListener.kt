/*
 * Positive button of the storage explanation dialog: it dismisses the dialog and asks for storage
 * again with a new StoragePermissionListener, so another denial shows the explanation dialog
 * again.
 */
package app.permission

import android.view.View
import app.permission2.PermissionHelper
import app.ui.click.DebouncedClickListener
import com.zalnevan.calendar.common.widget.CommonDialog

class SettingsClickListener(private val helper: LocationPermissionHelper,
                                      private val dialog: CommonDialog) : DebouncedClickListener() {

    override fun onDebouncedClick(v: View?) {
        dialog.dismissAllowingStateLoss()
        PermissionHelper.requestPermissions(helper.activity, PermissionHelper.storagePermissions,
                StoragePermissionListener(helper))
    }

}
