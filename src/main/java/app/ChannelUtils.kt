package app

import android.content.Context
import android.os.Handler
import app.cache.PrefsManager
import app.net.OkHttpHolder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * The keep-alive channel: whether it has been prepared, and its request.
 */
object ChannelUtils {
    private const val STATUS_KEY = "sp_keep_alive_channel_status"

    /** 0 until the channel is prepared. */
    @JvmStatic
    fun getStatus(context: Context): Int = if (PrefsManager.getBoolean(STATUS_KEY, false)) 1 else 0

    /** Requests [url] and sends message 0 to [handler] when the request succeeds. */
    @JvmStatic
    fun request(url: String, handler: Handler) {
        // An invalid url makes Request.Builder.url throw IllegalArgumentException, so the request
        // is dropped and the handler gets no message.
        val call = try {
            OkHttpHolder.client.newCall(Request.Builder().url(url).build())
        } catch (e: IllegalArgumentException) {
            return
        }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response either way. Failures and unsuccessful codes send
                // nothing, so message 0 always means success.
                response.use { if (it.isSuccessful) handler.sendEmptyMessage(0) }
            }
        })
    }

    /** Marks the channel prepared, so the next start needs no request. */
    @JvmStatic
    fun prepare(context: Context) {
        PrefsManager.putBoolean(STATUS_KEY, true)
    }
}
