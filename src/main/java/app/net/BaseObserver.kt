/*
 * Gives a base RxJava Observer that keeps its Disposable and exposes it through Cancelable. Every
 * error is turned into a code and message for onHttpError.
 */
package app.net

import android.util.Log
import app.core.AppConfig
import c.h.a.d.error.ApiException
import c.h.a.d.error.UnknownErrorException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class BaseObserver<T : Any?> : Observer<T>, Cancelable {

    private var disposable: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        // Stored before onStart so isCanceled works inside onStart. Before subscription isCanceled
        // is false.
        this.disposable = d
        this.onStart()
    }

    override fun onComplete() {

    }

    final override fun onError(e: Throwable) {
        // Exceptions other than ApiException are wrapped, so onHttpError always gets a code.
        // onError is final, and subclasses react through onHttpError.
        val apiEx = if (e is ApiException) e else UnknownErrorException(e.message)

        if (AppConfig.debug) {
            e.printStackTrace()
        }

        onHttpError(apiEx.code, apiEx.message)
    }

    /**
     * 网络错误
     */
    open fun onHttpError(code: Int, msg: String?) {
        val errorLog = "HTTP ERROR $code, $msg"
        if (AppConfig.debug) {
            Log.e("CommonLog", errorLog)
        }
    }

    override fun isCanceled(): Boolean {
        return disposable?.isDisposed ?: false
    }

    open fun onStart() {

    }

}
