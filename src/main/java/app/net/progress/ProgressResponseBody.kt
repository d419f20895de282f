/*
 * Response body that forwards length and media type to the wrapped body and reads its bytes
 * through a counting ProgressSource.
 */
package app.net.progress

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.Okio

class ProgressResponseBody(private val responseBody: ResponseBody) : ResponseBody() {
    private var bufferedSource: BufferedSource? = null
    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun source(): BufferedSource {
        // Built once and cached, so repeated source() calls share one buffer and one byte count. A
        // fresh buffer on each call would lose bytes already buffered.
        if (null == bufferedSource) {
            val source = responseBody.source()
            bufferedSource = Okio.buffer(
                ProgressSource(
                    source,
                    source
                )
            )
        }
        return bufferedSource!!
    }

}
