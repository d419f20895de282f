/*
 * Downloads a URL into a local file on io threads. It sends start, progress, completion and error
 * through a CallbackDispatcher built on the main-thread handler. The object's init builds its own
 * OkHttp client and Retrofit service. download picks the target directory, streams the body into a
 * temp file and moves it into place. It returns the observer as a Cancelable.
 */
package app.net

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.cache.CacheDirs
import app.core.AppConfig
import app.net.progress.CallbackDispatcher
import app.net.progress.DownloadConfig
import app.net.progress.DownloadService
import app.net.progress.FileCallbackRunnable
import app.net.progress.ProgressRunnable
import app.net.progress.StartRunnable
import app.net.progress.ProgressInterceptor
import app.cache.StorageDirType
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.TimeUnit

object HttpClient {

    private const val BASE_URL = "http://api.app.example/"

    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private val okHttpClient: OkHttpClient
    private val mRetrofit: Retrofit

    private val downloadService: DownloadService

    /**
     * Runs on first use of HttpClient, so AppConfig.debug must already be set for the log level to
     * follow it.
     */
    init {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(30L, TimeUnit.SECONDS)
        builder.readTimeout(30L, TimeUnit.SECONDS)
        builder.writeTimeout(30L, TimeUnit.SECONDS)
        val loggingInterceptor = HttpLoggingInterceptor()
        val logLevel = if (AppConfig.debug) HttpLoggingInterceptor.Level.HEADERS
            else HttpLoggingInterceptor.Level.NONE
        loggingInterceptor.level = logLevel
        builder.addInterceptor(loggingInterceptor)
        // OkHttp application interceptors run in the order added, so logging sees each request
        // before the progress and server interceptors handle it.
        builder.addInterceptor(ProgressInterceptor())
        builder.addInterceptor(ServerOverride())
        okHttpClient = builder.build()

        mRetrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        downloadService = mRetrofit.create(DownloadService::class.java)
    }

    fun download(downloadRequest: DownloadConfig) : Cancelable {
        val dispatcher = CallbackDispatcher(mainHandler, downloadRequest.listener)
        // The when covers each StorageDirType. PRIVATE_FILES uses external app storage and falls
        // back to the internal private "download" dir when getExternalFilesDir returns null.
        val storeDir = when (downloadRequest.storageDirType) {
            StorageDirType.PRIVATE_FILES -> {
                val context = AppConfig.context
                context.getExternalFilesDir("download")
                    ?: context.getDir("download", Context.MODE_PRIVATE)
            }
            StorageDirType.PRIVATE_UPDATE -> CacheDirs.getUpdateDir(AppConfig.context)
            StorageDirType.PRIVATE_CACHE -> CacheDirs.getCacheDir(AppConfig.context)
        }
        val observer = object : BaseObserver<ResponseBody>() {
            override fun onStart() {
                // Callbacks go through the dispatcher's handler. If that handler is null they are
                // skipped.
                dispatcher.handler?.post(StartRunnable(dispatcher))
            }

            override fun onNext(t: ResponseBody) {
                // 1. 确定下载文件路径
                var filePath = downloadRequest.destPath
                if (filePath == null) {
                    val url = downloadRequest.url
                    filePath = if (url.isNullOrEmpty()) System.currentTimeMillis().toString() else {
                        try {
                            url.substring(url.lastIndexOf("/") + 1)
                        } catch (e: Exception) {
                            System.currentTimeMillis().toString()
                        }
                    }
                }
                // 2. 下载文件到本地
                var isSuccess = false
                if (filePath != null && storeDir != null) {
                    try {
                        val file = File(storeDir, filePath)
                        // destPath may hold subfolders, so the parent is created. The temp file
                        // gets a "tmp" prefix, which also meets createTempFile's three-character
                        // minimum, and the default ".tmp" suffix.
                        val parentFile = file.parentFile
                        // create dir
                        if (!parentFile.exists()) parentFile.mkdirs()
                        // create temp file
                        val tempFile = File.createTempFile("tmp${file.name}", null, parentFile)
                        // calc total
                        val total = t.contentLength()
                        // total is contentLength(), which is -1 when the server sends no length,
                        // and it is passed on unchanged.
                        var current: Long = 0
                        var tmp: Int
                        val cache = ByteArray(8 * 1024)
                        // In "rwd" mode each write of file content reaches storage before
                        // returning.
                        val accessFile = RandomAccessFile(tempFile, "rwd")
                        try {
                            while (true) {
                                tmp = t.byteStream().read(cache)
                                if (tmp == -1) break
                                accessFile.write(cache, 0, tmp)
                                current += tmp
                                // schedule
                                val now = System.currentTimeMillis()
                                // Progress is posted at most once per 100 ms. With the last post
                                // at 1000 ms, reads at 1040 and 1090 are skipped and 1130 posts.
                                // The final read may fall in a skipped window, so the last
                                // reported value can be below total.
                                if (now - dispatcher.lastProgressTime < 100) continue
                                dispatcher.handler?.post(ProgressRunnable(dispatcher, current, total))
                                dispatcher.lastProgressTime = now
                            }
                        } finally {
                            accessFile.close()
                        }
                        // rename to new file
                        val fileName = file.name
                        // A file of that name, e.g. an older download, is replaced by the new one.
                        if (fileName.isNotEmpty() && fileName != tempFile.name) {
                            // This resolves to the same path as file, because file's parent is the
                            // temp file's parent.
                            val newFile = File(tempFile.parent, fileName)
                            if (newFile.exists()) newFile.delete()
                            tempFile.renameTo(newFile)
                        }
                        // delete old temp file
                        try {
                            // After a successful rename the temp file is gone. This removes it
                            // only when it is still there.
                            if (tempFile.exists() && tempFile.isFile) tempFile.delete()
                        } catch (e: Throwable) {
                            if (AppConfig.debug) {
                                e.printStackTrace()
                            }
                        }
                        // The callback gets the destination file, not the temp file.
                        dispatcher.handler?.post(FileCallbackRunnable(dispatcher, file))
                        // Set only after every step above, so any throw leads to the "Save file
                        // error!!" callback.
                        isSuccess = true
                    } catch (e: Throwable) {
                        if (AppConfig.debug) {
                            e.printStackTrace()
                        }
                    }

                    if (!isSuccess) {
                        dispatcher.postError("Save file error!!")
                    }
                } else {
                    dispatcher.postError("Empty responseBody or storeFile!!")
                }
            }

            override fun onHttpError(code: Int, msg: String?) {
                // Network and HTTP failures from BaseObserver.onError arrive here as the error
                // callback.
                dispatcher.postError("download error: $code, $msg")
            }

        }
        // observeOn(io) keeps the file writing in onNext off the main thread.
        downloadService.download(downloadRequest.url)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(observer)
        // Callers can only check isCanceled. The subscription cannot be stopped through this
        // handle.
        return observer
    }

}
