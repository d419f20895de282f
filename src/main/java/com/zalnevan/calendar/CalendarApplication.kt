package com.zalnevan.calendar

import android.app.Application
import app.almanac.suit.SuitAvoidInitializer
import app.base.dialog.RxErrorLogger
import app.core.AppConfig
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

/**
 * Start of the app: the shared context, RxJava's error handler and the offline tables.
 */
open class CalendarApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // The shared context is set first, before RxJava or the tables can need it.
        AppConfig.context = this
        RxJavaPlugins.setErrorHandler(RxErrorLogger)
        // The offline tables load on an io thread, so onCreate does not wait for them.
        Schedulers.io().scheduleDirect(SuitAvoidInitializer)
    }
}
