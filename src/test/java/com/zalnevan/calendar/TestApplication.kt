package com.zalnevan.calendar

import app.almanac.LunarData
import app.base.activity.ActivityStack
import app.calendar.cache.HolidayCache
import app.eventbus.EventBus
import app.calendar.day.DayInfoBuilder
import app.calendar.festival.FestivalManager
import app.location.LocationService
import app.profile.ProfileStore
import app.update.UpdateStatus
import android.support.v4.content.FileProvider
import com.dordenia.database.internal.AppDatabase
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

/**
 * The app as tests start it: each test begins with a fresh database and empty caches, and work the
 * app sends to the io scheduler runs at once.
 */
class TestApplication : CalendarApplication() {
    override fun onCreate() {
        // AppDatabase keeps a static instance across tests in one JVM. Closing and nulling it
        // makes the next access build a new one.
        val field = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
        FestivalManager.clearFestivals()
        HolidayCache.cache.clear()
        DayInfoBuilder.dayCache.evictAll()
        LunarData.solarTermDays.clear()
        LunarData.lunarInfoPreset = null
        // Set before super.onCreate, so io work started during startup already runs at once on the
        // calling thread.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        super.onCreate()
        // Cleared after super.onCreate, so any profile loaded during startup is dropped.
        ProfileStore.profile = null
        GeocoderShadow.addresses = emptyList()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        ActivityStack.activities.clear()
        // Screens of earlier tests stay subscribed to the app's events unless dropped here.
        val subscriptions = EventBus::class.java.getDeclaredField("disposables").apply { isAccessible = true }.get(EventBus) as MutableMap<*, *>
        // Copies the keys first, because unregister changes the map being walked.
        subscriptions.keys.toList().forEach { EventBus.unregister(it) }
        UpdateStatus.checkedToday = false
        UpdateStatus.lastCheckTime = 0
        // The location service keeps its client, made with the first test's context.
        val providers = LocationService::class.java.getDeclaredField("providers").apply { isAccessible = true }
        (providers.get(LocationService) as MutableList<*>).clear()
        // After clearing the old providers, initProviders rebuilds them with this test's context.
        LocationService::class.java.getDeclaredMethod("initProviders").apply { isAccessible = true }.invoke(LocationService)
    }
}
