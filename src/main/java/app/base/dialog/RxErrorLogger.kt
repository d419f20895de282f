/*
 * A Throwable consumer that logs RxJava errors only in debug builds and otherwise drops them.
 */
package app.base.dialog

import android.util.Log
import app.core.AppConfig
import io.reactivex.functions.Consumer

object RxErrorLogger : Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        if (AppConfig.debug) {
            Log.e("CommonLog", "RxJava uncaught exception", t)
        }
    }

}
