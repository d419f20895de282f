/*
 * Rewrites every outgoing OkHttp request. It fails fast when the network is down, then sets a
 * User-Agent carrying package and version data. It adds device and app parameters as headers and
 * signs the request. The signature is an MD5 over the non-empty form-body values and first query
 * values, plus a fresh nonce and timestamp. These are sorted by name, and the host's secret is
 * appended at the end. Nonce, timestamp and sign are sent as headers, while the URL and body go
 * through unchanged.
 */
package c.h.a.d.interceptor

import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.webkit.WebSettings

import app.core.AppConfig
import app.net.SignatureConfig
import c.h.a.d.error.NetworkUnavailableException
import app.util.NetworkUtils
import app.util.NonceGenerator
import app.util.PackageUtils
import app.util.SignUtils
import com.mcxiaoke.packer.helper.PackerNg

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

import java.util.Locale
import java.util.TreeMap

/**
 * Description: 请求添加Header
 */
class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // check无网络
        val context = AppConfig.context

        // Throwing here stops the chain before any header work; the exception is an IOException
        // subclass carrying code 1001.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // 网络不可用
            throw NetworkUnavailableException("Network is not available")
        }
        val request = chain.request()
        val builder = request.newBuilder()
        // This package name comes from PackageUtils, not from context.packageName. When it is
        // null, the User-Agent built below stays empty and is sent as an empty header.
        val packageInfo = PackageUtils.getForegroundPackageInfo(context)
        val packageName: String? = packageInfo?.packageName
        var versionName: String? = null
        // A failed lookup leaves versionName null, which String.format and toString later render
        // as the text "null".
        try {
            val packageInfoV2 =
                context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_CONFIGURATIONS)
            versionName = packageInfoV2?.versionName
        } catch (e: Throwable) {
            if (AppConfig.debug) {
                e.printStackTrace()
            }
        }
        var versionCode: Int? = null
        try {
            val packageInfo2 =
                context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_CONFIGURATIONS)
            // Below API 28 the int versionCode is read; from API 28 on, longVersionCode is
            // narrowed with toInt().
            versionCode = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                packageInfo2?.versionCode ?: 0
            } else {
                packageInfo2?.longVersionCode?.toInt() ?: 0
            }
        } catch (e: Throwable) {
            if (AppConfig.debug) {
                e.printStackTrace()
            }
        }
        var defaultUserAgent: String? = null
        try {
            defaultUserAgent = WebSettings.getDefaultUserAgent(context)
        } catch (e: Throwable) {
            if (AppConfig.debug) {
                e.printStackTrace()
            }
        }
        // Fallback order: WebView default agent, then the http.agent system property with "
        // Mobile" appended, then the hand-built string below.
        if (TextUtils.isEmpty(defaultUserAgent)) {
            // as a fallback try get System property value
            try {
                defaultUserAgent = System.getProperty("http.agent")
                if (!TextUtils.isEmpty(defaultUserAgent)) {
                    defaultUserAgent += " Mobile"
                }
            } catch (e: Throwable) {
                if (AppConfig.debug) {
                    e.printStackTrace()
                }
            }
        }
        //default value
        if (TextUtils.isEmpty(defaultUserAgent)) {
            // Builds the text inside "Android %s". For example, release 13, locale en_US, model X1
            // and build ABC1 give "13; en-us; X1 Build/ABC1".
            val buffer = StringBuilder()
            val version: String? = Build.VERSION.RELEASE
            if (!TextUtils.isEmpty(version)) {
                buffer.append(version)
            } else {
                // default to "1.0"
                buffer.append("1.0")
            }
            buffer.append("; ")
            val locale = Locale.getDefault()
            val language = locale.language
            if (!TextUtils.isEmpty(language)) {
                buffer.append(language.toLowerCase(locale))
                val country = locale.country
                if (!TextUtils.isEmpty(country)) {
                    buffer.append("-")
                    buffer.append(country.toLowerCase(locale))
                }
            } else {
                // default to "en"
                buffer.append("en")
            }
            val model = Build.MODEL
            // The model is added only on release builds, where the codename is "REL".
            if (Build.VERSION.CODENAME == "REL" && !TextUtils.isEmpty(model)) {
                buffer.append("; ")
                buffer.append(model)
            }
            val id = Build.ID
            if (!TextUtils.isEmpty(id)) {
                buffer.append(" Build/")
                buffer.append(id)
            }
            // The "%sSafari" slot takes "Mobile ", so the result ends in "Version/5.0 Mobile
            // Safari/533.1".
            defaultUserAgent = String.format(
                Locale.getDefault(),
                "Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/533.1 (KHTML, like Gecko) Version/5.0 %sSafari/533.1",
                buffer,
                "Mobile "
            )
        }

        val newUserAgentBuffer = StringBuilder()
        // The suffix looks like " package/p versionName/1.0 versionCode/5", with a missing
        // versionCode printed as 0.
        if (!TextUtils.isEmpty(defaultUserAgent) && packageName != null) {
            newUserAgentBuffer.append(defaultUserAgent)
            newUserAgentBuffer.append(
                String.format(
                    Locale.getDefault(),
                    " package/%s versionName/%s versionCode/%d",
                    packageName,
                    versionName,
                    versionCode ?: 0
                )
            )
        }

        var allowAgent = newUserAgentBuffer.toString()
        if (!TextUtils.isEmpty(allowAgent)) {

            val sb = StringBuilder()
            // visible ASCII (0x20 - 0x7e) is kept as is
            for (element in allowAgent) {
                if (element.code > 31 && element.code < 127) {
                    sb.append(element)
                } else {
                    // escape non-visible for ASCII character
                    sb.append(String.format(Locale.getDefault(), "\\u%04x", element.code))
                }
            }
            allowAgent = sb.toString()
        }
        builder.removeHeader("User-Agent")
        builder.header("User-Agent", allowAgent)
        builder.header("Content-Type", "application/x-www-form-urlencoded")
        // 添加基础公参
        var channel: String? = null
        try {
            channel = PackerNg.getChannelOrThrow(context)
        } catch (e: Throwable) {
            if (AppConfig.debug) {
                e.printStackTrace()
            }
        }
        // The channel falls back to a fixed constant when PackerNg throws. Each value is sent as
        // its own header, not as a body field.
        val commParams = hashMapOf<String, String>(
            "brand" to Build.BRAND,
            "model" to Build.MODEL,
            "cid" to (Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID) as String?).toString(),
            "version-code" to (versionCode ?: 0).toString(),
            "version-name" to versionName.toString(),
            "os" to "Android",
            "os-version" to Build.VERSION.RELEASE,
            "pkg-name" to context.packageName,
            "channel" to (channel ?: "UMENG_CHANNEL_VALUE"),
        )
        for (entry in commParams) {
            // Header values take visible ASCII only; other characters are escaped as in the agent.
            builder.header(entry.key, entry.value.map { if (it.code in 32..126) "$it" else String.format(Locale.US, "\\u%04x", it.code) }.joinToString(""))
        }

        val replaceParam = mutableMapOf<String, String>()
        val body = mutableMapOf<String, String>()

        val requestBody = request.body()
        // Only FormBody values are read, using their encoded names and values; other body types
        // add nothing to the signature. Empty values are skipped.
        if (requestBody is FormBody) {
            for (index in 0 until requestBody.size()) {
                val value = requestBody.encodedValue(index)
                if (!value.isNullOrEmpty()) {
                    val key = requestBody.encodedName(index)
                    body.put(key, value)
                }
            }
        }
        val httpUrl = request.url()
        val queryParamNames: Set<String> = httpUrl.queryParameterNames()
        // Query values are put after form values, so a name present in both is signed with its
        // query value.
        for (queryName in queryParamNames) {
            if (queryName.isNotEmpty()) {
                val queryValues: List<String> = httpUrl.queryParameterValues(queryName)
                /**
                 * 多个只取第一个
                 */
                if (queryValues.isNotEmpty()) {
                    val queryValue = queryValues[0]
                    if (!queryValue.isNullOrEmpty()) {
                        body.put(queryName, queryValue)
                    }
                }
            }
        }

        val currentTimeSeconds = (System.currentTimeMillis() / 1000).toString()
        val sortNonce = NonceGenerator.generateNonce(16)

        /**
         * 按照字母顺序排序后，按照参数名=参数值拼接，最后在结尾接上固定 KEY
         */
        body["nonce"] = sortNonce
        body["timestamp"] = currentTimeSeconds

        replaceParam["nonce"] = sortNonce
        replaceParam["timestamp"] = currentTimeSeconds
        // The secret is looked up per host in SignatureConfig.secrets and is never added to the
        // request itself.
        val secret = if (request.url().host().isNullOrEmpty()) {
            ""
        } else {
            SignatureConfig.secrets[request.url().host()] ?: ""
        }
        val sb = StringBuilder()
        var isFirst = true
        // TreeMap orders keys by case-sensitive String order. For example, {t=9, nonce=ab, a=1}
        // joins as "a=1&nonce=ab&t=9", followed by "&key=" and the secret.
        for ((key, value) in TreeMap<String, String>(body)) {
            if (isFirst) {
                isFirst = false
            } else {
                sb.append("&")
            }
            sb.append(key)
            sb.append("=")
            sb.append(value)
        }
        sb.append("&").append("key").append("=").append(secret)
        // the signing key itself is left out of the log
        val paramsStr = "sign=" + sb.toString().removeSuffix(secret)
        if (AppConfig.debug) {
            Log.e("appdev", paramsStr)
        }
        // The hash covers the whole string, secret included, so the server must rebuild the same
        // sorted string to check it.
        val signature = SignUtils.md5(sb.toString())
        replaceParam["sign"] = signature
        // Nonce, timestamp and sign travel as headers; nothing is written back into the body or
        // the query.
        for ((key, value) in replaceParam) {
            builder.header(key, value)
        }
        val newRequest = builder.build()
        // Hands the rebuilt request to the rest of the chain; the original request object is left
        // unmodified.
        return chain.proceed(newRequest)
    }

}
