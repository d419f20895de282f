/*
 * Shows an update prompt for the VersionInfo assigned to updateInfo, with text that depends on
 * whether the new version is already downloaded. The caller sets updateInfo, downloaded and the
 * two listeners before the view is built, because onInitializeView reads them only once. Each
 * button dismisses the dialog and then calls the matching listener, so the caller decides what
 * confirm and cancel actually do.
 */
package com.zalnevan.calendar.module.update

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.qb.ad.sdk.R
import com.dordenia.common.app.BaseDialogFragment
import app.core.AppConfig
import app.update.VersionInfo
import java.text.DecimalFormat

class AppUpdateDialog : BaseDialogFragment() {

    /**
     * Read once in onInitializeView; when null, the version name is empty, no size is shown and
     * the message text is null.
     */
    var updateInfo: VersionInfo? = null
    /**
     * Switches the title, heading and confirm label between the downloaded wording and the
     * found-new-version wording; the size suffix is added only when this is false.
     */
    var downloaded = false
    var confirmListener: View.OnClickListener? = null
    var cancelListener: View.OnClickListener? = null

    override fun getLayoutId(): Int = R.layout.app_update_dialog_view

    override fun onInitializeView(view: View, bundle: Bundle?) {
        val updateDialogTitle = view.findViewById<TextView?>(R.id.update_dialog_title_text)
        val titleContent = view.findViewById<TextView?>(R.id.update_dialog_content_title_content)
        val titleMessage = view.findViewById<TextView?>(R.id.update_dialog_content_message_content)
        val buttonUpdate = view.findViewById<TextView?>(R.id.update_dialog_button_confirm)
        val buttonLater = view.findViewById<TextView?>(R.id.update_dialog_button_cancel)

        val versionName = updateInfo?.versionName ?: ""
        if (downloaded) {
            updateDialogTitle?.setText(R.string.update_new_version_has_download)
            val currentTitle = getString(R.string.update_format_new_version_string, versionName)
            titleContent?.text = currentTitle
        } else {
            updateDialogTitle?.setText(R.string.update_find_new_version)
            var currentTitle = getString(R.string.update_format_find_new_version, versionName)
            updateInfo?.also { info ->
                val fileSize = info.fileSize
                try {
                    val decimalFormat = DecimalFormat("#.#")
                    // Bytes become megabytes formatted with at most one decimal. For example,
                    // 5767168 bytes gives 5.5 and "5.5MB", and 10485760 gives "10MB" with no
                    // trailing ".0".
                    val mb = fileSize / 1024.0 / 1024.0
                    val formatSize = decimalFormat.format(mb).toString() + "MB"
                    val sizePhrase = getString(R.string.update_format_new_version_size, formatSize)
                    currentTitle += "     $sizePhrase"
                } catch (e: Throwable) {
                    if (AppConfig.debug) {
                        e.printStackTrace()
                    }
                }
            }
            titleContent?.text = currentTitle
        }

        titleMessage?.text = updateInfo?.updateDesc

        buttonLater?.text = getString(R.string.update_latter)
        if (downloaded) {
            buttonUpdate?.text = getString(R.string.update_install_right_now)
        } else {
            buttonUpdate?.text = getString(R.string.update_upgrade_right_now)
        }
        buttonUpdate?.setOnClickListener {
            // The dialog is dismissed before the listener runs. The state-loss variant keeps the
            // dismiss from throwing if the host state has already been saved.
            dismissAllowingStateLoss()
            confirmListener?.onClick(it)
        }
        buttonLater?.setOnClickListener {
            dismissAllowingStateLoss()
            cancelListener?.onClick(it)
        }
    }

}
