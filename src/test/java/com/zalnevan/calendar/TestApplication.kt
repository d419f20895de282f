package com.zalnevan.calendar

import app.calendar.cache.HolidayCache
import app.calendar.day.DayInfoBuilder
import app.calendar.festival.FestivalManager
import com.dordenia.database.internal.AppDatabase
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

/**
 * The app as tests start it: each test begins with a fresh database and empty caches, and work the
 * app sends to the io scheduler runs at once.
 */
class TestApplication : CalendarApplication() {
    override fun onCreate() {
        val field = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
        FestivalManager.clearFestivals()
        HolidayCache.cache.clear()
        DayInfoBuilder.dayCache.evictAll()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        super.onCreate()
    }
}
