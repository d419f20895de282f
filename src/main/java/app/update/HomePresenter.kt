/*
 * Checks the server for a newer app version, decides whether to prompt, and drives download and
 * install of the APK. checkUpdate filters out overlapping or too-frequent checks, sends the
 * request on an IO thread and passes the reply on the main thread to handleUpdateInfo.
 * handleUpdateInfo compares the server version code with the installed one, records the outcome in
 * UpdateStatus and opens AppUpdateDialog. Confirming either installs an earlier download whose MD5
 * matches or starts a download whose end is handled by UpdateDownloadCallback, which clears
 * updateCall. Choosing "later" stores a time that holds back automatic checks for five days.
 */
package app.update

import android.content.pm.PackageManager
import android.os.Build
import android.text.format.DateUtils
import android.view.View
import app.cache.CacheDirs
import app.cache.PrefsManager
import app.cache.StorageDirType
import app.core.AppConfig
import app.net.BaseObserver
import app.net.Cancelable
import app.net.HttpClient
import app.net.RetrofitHolder
import app.net.progress.DownloadConfig
import app.resource.ImageLoader
import app.ui.click.DebouncedClickListener
import app.util.NumberParser
import app.util.PackageUtils
import app.util.SignUtils
import app.util.ToastHook
import com.zalnevan.calendar.module.update.AppUpdateDialog
import com.qb.ad.sdk.R
import com.dordenia.common.app.KiiBaseActivity
import com.dordenia.common.widget.LoadingToast
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.io.File
import kotlin.math.abs

class HomePresenter(val mFragmentActivity: KiiBaseActivity) {

    /**
     * True from the moment the request is sent until onNext or onHttpError runs; while true, new
     * checks return at once.
     */
    private var checking = false
    private var loadingToast: LoadingToast? = null

    /**
     * The running APK download. Non-null and not canceled means a download is in progress, which
     * blocks both new checks and a second download; UpdateDownloadCallback sets it back to null.
     */
    var updateCall: Cancelable? = null

    /**
     * needToast marks a user-started check: it skips the time rules and shows loading and result
     * toasts.
     */
    fun checkUpdate(needToast: Boolean) {
        val call = updateCall
        if (checking || (call != null && !call.isCanceled())) {
            return
        }

        // abs lets a clock set backwards still count as a gap. For an automatic check, if the gap
        // exceeds 24 hours or checkedToday is false, the check runs only when the last "later"
        // click is over 5 days old; with no stored click the default 0 gives a huge difference, so
        // it runs.
        val todayDiff = System.currentTimeMillis() - UpdateStatus.lastCheckTime
        val needCheckUpdate = if (needToast) {
            true
        } else if (abs(todayDiff) > DateUtils.DAY_IN_MILLIS || !UpdateStatus.checkedToday) {
            // 间隔超过一天或尚未检查过，且距上次选择稍后更新已超过5天
            val lastCancelTime = PrefsManager.getLong("sp_app_click_update_later_time_key", 0L)
            val cancelDiff = System.currentTimeMillis() - lastCancelTime
            cancelDiff > 5 * DateUtils.DAY_IN_MILLIS
        } else {
            false
        }

        if (!needCheckUpdate) {
            return
        }

        // Any earlier loading toast is dismissed first so only one is ever shown.
        if (needToast) {
            loadingToast?.dismissAllowingStateLoss()
            loadingToast = null

            val msg = ImageLoader.getString(R.string.update_checking_update)
            loadingToast = ToastHook.showLoadingToast(mFragmentActivity, msg)
        }

        val observer = object : BaseObserver<VersionInfo>() {
            override fun onNext(t: VersionInfo) {
                loadingToast?.dismissAllowingStateLoss()
                loadingToast = null

                handleUpdateInfo(t, needToast)
                checking = false
            }

            // A failed request is handled like "no update": the flag is cleared and, for a manual
            // check, the "latest version" toast is shown.
            override fun onHttpError(code: Int, message: String?) {
                loadingToast?.dismissAllowingStateLoss()
                loadingToast = null

                handleUpdateInfo(null, needToast)
                checking = false
            }
        }

        // Set before subscribing so a second call made while the request is pending is rejected.
        checking = true
        getApi().checkUpgrade(linkedMapOf("product_id" to "2"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }


    /**
     * An update is offered only when enableState and updateFlag are both 1, fileUrl is non-empty,
     * and the server version code is greater than the installed one.
     */
    private fun handleUpdateInfo(info: VersionInfo?, needToast: Boolean) {
        val updateFlag = info != null && info.enableState == 1 &&
                info.updateFlag == 1 && !info.fileUrl.isNullOrEmpty()
        if (info == null || !updateFlag) {
            UpdateStatus.setHasNewUpdate(false)
            if (needToast) {
                ToastHook.showToastRes(R.string.update_current_is_latest_version)
            }
            return
        }

        val currVersionCode = NumberParser.parseInt(info.versionCode)
        // On Android P and later longVersionCode is cut down to an Int. Any exception gives 0, so
        // every positive server code then counts as newer; e.g. server "105" against installed 104
        // offers an update.
        val packageCode = mFragmentActivity.runCatching {
            val packageInfo = packageManager?.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                packageInfo?.versionCode ?: 0
            } else {
                packageInfo?.longVersionCode?.toInt() ?: 0
            }
        }.onFailure {
            if (AppConfig.debug) {
                it.printStackTrace()
            }
        }.getOrDefault(0)

        if (currVersionCode <= packageCode) {
            UpdateStatus.setHasNewUpdate(false)
            if (needToast) {
                ToastHook.showToastRes(R.string.update_current_is_latest_version)
            }
            return
        }

        UpdateStatus.setHasNewUpdate(true)

        // 检查上次已下载但未安装的apk
        val apkFileName = getApkFileName(info)
        val apkFile = File(CacheDirs.getUpdateDir(mFragmentActivity), apkFileName)
        // A file from an earlier download is reused only if its MD5 equals the server's; otherwise
        // the dialog offers a fresh download to the same name.
        if (apkFile.exists() && apkFile.isFile) {
            val apkFileMd5 = SignUtils.fileMd5(apkFile.absolutePath)
            if (apkFileMd5 == info.fileMd5) {
                showUpdateDialog(info, true, needToast)
                return
            }
        }

        showUpdateDialog(info, false, needToast)
    }

    /**
     * Naming the file after its MD5 (e.g. "abc123" gives "abc123.apk") keeps a different build
     * from matching an old file. A null MD5 falls back to a fixed name.
     */
    private fun getApkFileName(info: VersionInfo): String {
        return buildString {
            append(info.fileMd5 ?: "dragonfly_calendar")
            append(".apk")
        }
    }

    private fun showUpdateDialog(info: VersionInfo, downloaded: Boolean, needToast: Boolean) {
        AppUpdateDialog().apply {
            updateInfo = info
            this.downloaded = downloaded
            cancelOnTouchOutside = false
            cancelListener = UpdateLaterListener()
            confirmListener = object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View?) {
                    if (downloaded) {
                        val apkFile = File(CacheDirs.getUpdateDir(mFragmentActivity), getApkFileName(info))
                        PackageUtils.installApk(mFragmentActivity, apkFile)
                        return
                    }

                    // A new download starts only when none is in flight, so repeated confirm taps
                    // do not run downloads in parallel.
                    val call = updateCall
                    if (call == null || call.isCanceled()) {
                        updateCall = HttpClient.download(DownloadConfig(
                            info.fileUrl,
                            getApkFileName(info),
                            UpdateDownloadCallback(this@HomePresenter, info),
                            StorageDirType.PRIVATE_UPDATE,
                        ))
                    }
                }
            }
            show(mFragmentActivity.supportFragmentManager, "update_tips")
        }
    }

    /**
     * Writes the time that the five-day rule in checkUpdate reads back.
     */
    private class UpdateLaterListener : DebouncedClickListener() {
        override fun onDebouncedClick(v: View?) {
            // 用户选择稍后更新，则一段时间内不提示用户
            PrefsManager.putLong("sp_app_click_update_later_time_key", System.currentTimeMillis())
        }
    }

    companion object {
        private var updateApi: UpdateApi? = null
        /**
         * The first call creates the Retrofit service while holding the companion's lock and
         * caches it; later calls return the cached one.
         */
        fun getApi(): UpdateApi = updateApi ?: kotlin.run {
            synchronized(this) {
                updateApi ?: RetrofitHolder.createService(UpdateApi::class.java).also {
                    updateApi = it
                }
            }
        }

        /**
         * Form-encoded POST to a fixed absolute URL, so any base URL set in RetrofitHolder does
         * not apply; the body is parsed into VersionInfo.
         */
        interface UpdateApi {
            @POST("https://uc.vendor.example/api/apk/check-upgrade")
            @FormUrlEncoded
            fun checkUpgrade(@FieldMap fields: Map<String, String>): Observable<VersionInfo>
        }
    }
}
