/*
 * Handles the end of the APK download started from the update dialog, while start and progress
 * events are ignored. On completion or error it clears the presenter's updateCall so a new
 * download may start. The file is installed only if its MD5 equals the expected one; otherwise it
 * is deleted and a failure toast is shown.
 */
package app.update

import app.core.AppConfig
import app.net.progress.DownloadListener
import app.util.PackageUtils
import app.util.SignUtils
import app.util.ToastHook
import com.qb.ad.sdk.R
import java.io.File

class UpdateDownloadCallback(
    private val checker: HomePresenter,
    private val versionInfo: VersionInfo,
) : DownloadListener {
    override fun onStart() {

    }

    override fun onProgress(bytesLoad: Long, bytesTotal: Long) {

    }

    override fun onComplete(downloadFile: File) {
        checker.updateCall = null
        val md5File = SignUtils.fileMd5(downloadFile.absolutePath)
        if (md5File == versionInfo.fileMd5) {
            PackageUtils.installApk(checker.mFragmentActivity, downloadFile)
            return
        }

        // Deletion errors are only printed in debug builds; the failure toast is shown either way.
        downloadFile.runCatching {
            exists() && isFile && delete()
        }.onFailure {
            if (AppConfig.debug) {
                it.printStackTrace()
            }
        }

        ToastHook.showToastRes(R.string.update_failed_tips)
    }

    override fun onError(error: String?) {
        checker.updateCall = null
        ToastHook.showToastRes(R.string.update_failed_tips)
    }
}
