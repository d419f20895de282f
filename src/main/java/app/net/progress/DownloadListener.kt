/*
 * Callbacks for a download's start, its byte progress, the finished file and a failure message.
 */
package app.net.progress

import java.io.File

/**
 * 自定义下载进度监听
 */
interface DownloadListener {
    fun onStart()
    fun onComplete(file: File)
    fun onProgress(currentBytesCount: Long, totalBytesCount: Long)
    fun onError(message: String?)
}
