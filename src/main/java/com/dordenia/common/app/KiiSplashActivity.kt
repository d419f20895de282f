/*
 * Records the installed app version in preferences each time the activity is created. Before
 * overwriting it, onCreate compares the stored value with the current one: a missing, empty or
 * changed value sets UpdateStatus as checked today, with the check time set to now. The version
 * string combines the package's version name and version code, each read through the
 * PackageManager.
 */
package com.dordenia.common.app

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import app.cache.PrefsManager
import app.core.AppConfig
import app.update.UpdateStatus

abstract class KiiSplashActivity : KiiBaseActivity() {

    /**
     * Joins name and code with a dash, for example "2.3" and 45 give "2.3-45". onCreate compares
     * this string with the stored value.
     */
    fun getAppVersion(): String {
        val context = AppConfig.context
        val sb = StringBuilder()
        sb.append(getVersionName(context)).append('-').append(getVersionCode(context))
        return sb.toString()
    }

    private fun getVersionName(context: Context): String? {
        return try {
            val packageInfo = context.packageManager?.getPackageInfo(context.packageName, PackageManager.GET_CONFIGURATIONS)
            packageInfo?.versionName
        } catch (e: Throwable) {
            if (AppConfig.debug) {
                e.printStackTrace()
            }
            null
        }
    }

    /**
     * Returns 0 when the package info is missing or the lookup throws.
     */
    private fun getVersionCode(context: Context): Int {
        return try {
            val packageInfo = context.packageManager?.getPackageInfo(context.packageName, PackageManager.GET_CONFIGURATIONS)
            // From Android P on, versionCode is replaced by longVersionCode; toInt keeps only its
            // low 32 bits.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                packageInfo?.versionCode ?: 0
            } else {
                packageInfo?.longVersionCode?.toInt() ?: 0
            }
        } catch (e: Throwable) {
            if (AppConfig.debug) {
                e.printStackTrace()
            }
            0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 更新计算版本号和最后一次更新时间
        // No stored version means a first launch, so the update check is marked as done today at
        // the current time.
        if (PrefsManager.getString(KEY_APP_VERSION, null).isNullOrEmpty()) {
            UpdateStatus.checkedToday = true
            UpdateStatus.lastCheckTime = System.currentTimeMillis()
        }

        val rememberVersion = PrefsManager.getString(KEY_APP_VERSION, null)
        if (rememberVersion != null && rememberVersion != getAppVersion()) {
            UpdateStatus.checkedToday = true
            UpdateStatus.lastCheckTime = System.currentTimeMillis()
        }
        // Always written, so the next launch compares against this version.
        PrefsManager.putString(KEY_APP_VERSION, getAppVersion())
    }

    companion object {
        private const val KEY_APP_VERSION = "sp_flag_app_version_key"
    }
}
