/*
 * Drives the network code against the local server set up by ServerRule: calendar and operations
 * sync, fortune and weather loading, file download, request headers with a signature, and profile
 * storage. Replies are queued on the server and used in order, one per request. Much of the work
 * ends on the main looper, so tests call idleMain before asserting. Events posted on EventBus go
 * into lists that each test registers through events() and that are unregistered after it.
 */
package app.net

import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import app.almanac.LunarData
import app.cache.PaperStore
import app.cache.PrefsManager
import app.cache.StorageDirType
import app.calendar.cache.HolidayCache
import app.calendar.info.CalendarApi
import app.calendar.info.CalendarInfoSubscriber
import app.calendar.info.OperationsSubscriber
import app.core.AppConfig
import app.eventbus.EventBus
import app.fortune.network.FortuneData
import app.fortune.network.FortuneRepository
import app.location.LocationService
import app.location.model.LocationInfo
import app.net.progress.DownloadConfig
import app.net.progress.DownloadListener
import app.operation.OperationConfig
import app.profile.PersonalProfile
import app.profile.ProfileStore
import app.switches.api.SwitchService
import app.util.SignUtils
import app.weather.LocationWeatherCallback
import app.weather.WeatherRepository
import app.weather.WeatherResult
import com.ralrazo.app.core.model.AlmanacSnapshot
import com.ralrazo.app.core.model.HolidayRecord
import com.ralrazo.app.core.model.ReminderRecord
import com.zalnevan.calendar.GeocoderShadow
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    /**
     * Before each test the rule starts the server and sets ServerOverride.PROPERTY to its URL;
     * after it the property is cleared and the server stopped.
     */
    @get:Rule
    val rule = ServerRule()

    /**
     * Holds every list registered by events() so unregister() can remove them after the test.
     */
    private val subscribers = mutableListOf<Any>()

    @After
    fun unregister() = subscribers.forEach { EventBus.unregister(it) }

    /**
     * The list itself is the subscriber key, and each event of the given type is appended to it.
     */
    private fun <T : Any> events(type: Class<T>): MutableList<T> =
        mutableListOf<T>().also { list -> subscribers.add(list); EventBus.register(list, type, Consumer { list += it }) }

    /**
     * Birth date 1990-03-07 is what the fortune request sends and what the profile key is built
     * from.
     */
    private fun profile(name: String) = PersonalProfile().apply {
        personalName = name
        bornYear = 1990
        bornMonth = 3
        bornDay = 7
    }

    @Test
    fun calendarSyncImportsEverySection() {
        val snapshots = events(AlmanacSnapshot::class.java)
        // The current preset lunar table is sent back as the lunar_info section.
        val lunarInfo = LunarData.lunarInfo().joinToString(",")
        rule.reply(
            """{"holiday":{"version":"h1","data":[{"year":2024,"work":["0204"],"rest":["0210"]}]},
            "solar_term":{"version":"s1","data":{"2030":[5,20,4,19,5,20,5,20,5,21,5,21,7,23,7,23,7,23,8,23,7,22,7,22]}},
            "fes_common":{"version":"c1","data":[{"id":"100","month":1,"date":1,"lunar":0,"name":"新年","short_name":"新年","priority":10}]},
            "fes_extra":{"version":"e1","data":[{"id":"900","month":4,"date":23,"name":"读书日","short_name":"读书日","priority":300}]},
            "lunar_info":{"version":"l1","data":[$lunarInfo]},
            "daily_yiji":{"version":"d1","data":{"0000":{"Y":"开市","J":"动土"}}},
            "hourly_yiji":{"version":"y1","data":{"0000":{"Y":"出行","J":"无"}}}}"""
        )
        // The request and its result run on io threads; idleMain then runs the work the subscriber
        // posted to the main looper.
        RetrofitHolder.createService(CalendarApi::class.java).getBaseInfo(mapOf("ver_holiday" to "h0"))
            .subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(CalendarInfoSubscriber())
        idleMain()

        // The form carries the version map passed to getBaseInfo.
        assertEquals("h0", rule.takeForm()["ver_holiday"])
        assertEquals(1, HolidayCache.get(2024, 2, 4))
        // Index 2 of the 2030 list is 4, the third value of the sent data.
        assertEquals(4, LunarData.solarTermDays[2030]!![2])
        assertNotNull(LunarData.lunarInfoPreset)
        // Server section names and preference suffixes differ: fes_common is stored as
        // festival_fixation, fes_extra as festival_extra, daily_yiji as daily_suit_avoid and
        // hourly_yiji as hour_suit_avoid.
        val versions = listOf("holiday", "festival_fixation", "festival_extra", "daily_suit_avoid", "hour_suit_avoid", "solar_term", "lunar_info")
            .map { PrefsManager.getString("sp_tab_version_prefix_$it", null) }
        assertEquals(listOf("h1", "c1", "e1", "d1", "y1", "s1", "l1"), versions)
        // One AlmanacSnapshot is posted for the whole sync, not one per section.
        assertEquals(1, snapshots.size)

        // Code 2 with null data ends in the toast about the device time setting; this call is not
        // moved to io, and the assert runs without idling.
        rule.reply("null", code = 2)
        RetrofitHolder.createService(CalendarApi::class.java).getBaseInfo(mapOf()).subscribe(CalendarInfoSubscriber())
        assertEquals("您的时间设置可能不对哦！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun operationsAreStoredWithTheirVersions() {
        val records = events(HolidayRecord::class.java)
        // tools has a version and is stored; ads has none, so nothing is stored for it.
        rule.reply("""{"tools":{"version":"t1","operations":[{"id":"1","category":"tools_hot","name":"解梦"}]},"ads":{"operations":[{"id":"2"}]}}""")
        RetrofitHolder.createService(CalendarApi::class.java).getOperations(mapOf()).subscribe(OperationsSubscriber())
        idleMain()
        // The same key holds the parsed tools config in PaperStore and its version string in
        // PrefsManager.
        assertEquals("解梦", PaperStore.read<OperationConfig.ToolConfig?>("sp_operator_tools_data_key", null)!!.operations!![0].name)
        assertEquals("t1", PrefsManager.getString("sp_operator_tools_data_key", null))
        assertNull(PaperStore.read<OperationConfig.AdConfig?>("sp_operator_adver_data_key", null))
        // One HolidayRecord is posted after the operations sync.
        assertEquals(1, records.size)

        // A reply without tools stores the ads version and leaves the tools version t1 in place.
        rule.reply("""{"ads":{"version":"a1","operations":[{"id":"2","category":"yiji_tip"}]}}""")
        RetrofitHolder.createService(CalendarApi::class.java).getOperations(mapOf()).subscribe(OperationsSubscriber())
        assertEquals("a1", PrefsManager.getString("sp_operator_adver_data_key", null))
        assertEquals("t1", PrefsManager.getString("sp_operator_tools_data_key", null))
    }

    @Test
    fun fortuneIsLoadedForTheStoredProfileAndCached() {
        // loadFortune reads the stored profile, and the birthday field goes out as 1990-03-07.
        ProfileStore.saveProfile(profile("小明"))
        var loaded: FortuneData? = null
        var errors = 0
        val callback = object : FortuneRepository.FortuneCallback {
            override fun onSuccess(data: FortuneData) {
                loaded = data
            }

            override fun onError() {
                errors++
            }
        }
        // lucky_item is read into luckyObject and score into totalScore.
        rule.reply("""{"today":{"score":80,"lucky_item":"书签"},"tomorrow":{"score":60},"days":[{"day":1700000000,"score":70}]}""")
        FortuneRepository.loadFortune(callback)
        idleMain()
        assertEquals("1990-03-07", rule.takeForm()["birthday"])
        assertEquals("书签", loaded!!.todayFortune!!.luckyObject)
        // The key comes from the stored profile; the fortune data goes to PaperStore under it and
        // the time it was saved to PrefsManager.
        val key = ProfileStore.buildKey("fortune")
        assertEquals(80, PaperStore.read<FortuneData?>(key, null)!!.todayFortune!!.totalScore)
        // The saved time is within a minute of now.
        assertTrue(System.currentTimeMillis() - PrefsManager.getLong(key, 0) < 60_000)

        // A 500 reply makes the callback's onError run once.
        rule.fail()
        FortuneRepository.loadFortune(callback)
        idleMain()
        assertEquals(1, errors)
    }

    /**
     * Each weather result is recorded with the location it was loaded for; unavailable counts
     * onWeatherUnavailable calls.
     */
    private val loaded = mutableListOf<Pair<LocationInfo, WeatherResult>>()
    private var unavailable = 0
    private val weatherListener = object : WeatherRepository.WeatherListener {
        override fun onWeatherLoaded(location: LocationInfo, result: WeatherResult) {
            loaded += location to result
        }

        override fun onWeatherUnavailable() {
            unavailable++
        }
    }

    /**
     * Sets a fresh GPS fix and a geocoder answer whose subLocality becomes the location's
     * district.
     */
    private fun locate(lat: Double, lon: Double) {
        val manager = AppConfig.context.getSystemService(LocationManager::class.java)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lon
            time = System.currentTimeMillis()
        })
        GeocoderShadow.addresses = listOf(Address(Locale.CHINA).apply { subLocality = "黄浦区" })
    }

    /**
     * LocationService hands the fix to LocationWeatherCallback, which asks WeatherRepository,
     * which reports to weatherListener.
     */
    private fun requestWeather() {
        LocationService.requestLocation(LocationWeatherCallback(WeatherRepository(weatherListener)))
        idleMain()
    }

    @Test
    fun weatherFollowsTheLocationAndFallsBackToNearbyCache() {
        // Location permission is granted so the request can reach the GPS fix set by locate().
        shadowOf(AppConfig.context as android.app.Application).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        locate(31.2304, 121.4737)
        rule.reply("""{"weather":{"condition_id":"0","condition":"晴","temp_day":"20","temp_night":"12"},"url":"http://w"}""")
        requestWeather()
        val form = rule.takeForm()
        // Coordinates are sent as given, to four decimals.
        assertEquals(listOf("31.2304", "121.4737"), listOf(form["lat"], form["lon"]))
        assertEquals("黄浦区", loaded[0].first.district)
        assertEquals("20", loaded[0].second.weather!!.tempDay)

        // A move of 0.0026 degrees in latitude with a failed request still yields the earlier
        // result with 20, so a nearby fix reuses the cached weather.
        locate(31.2330, 121.4737)
        rule.fail()
        requestWeather()
        assertEquals("20", loaded[1].second.weather!!.tempDay)

        // A move of about 0.07 degrees is too far for the cache: the failure adds no result and
        // reports unavailable once.
        locate(31.30, 121.4737)
        rule.fail()
        requestWeather()
        assertEquals(2, loaded.size)
        assertEquals(1, unavailable)
    }

    @Test
    fun locationFailureIsReportedOnce() {
        // With no permission and no fix, location fails; advancing the main looper by twenty
        // seconds shows the failure is reported once and no request is sent.
        requestWeather()
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS)
        assertEquals(1, unavailable)
        assertEquals(0, rule.server.requestCount)
    }

    @Test
    fun downloadReportsProgressAndTheFile() {
        val events = mutableListOf<String>()
        // Records each callback in order, plus the file's text on completion.
        val listener = object : DownloadListener {
            override fun onStart() {
                events += "start"
            }

            override fun onComplete(file: File) {
                events += "complete"
                events += file.readText()
                this@NetworkTest.downloaded = file
            }

            override fun onProgress(currentBytesCount: Long, totalBytesCount: Long) {
                events += "progress $currentBytesCount/$totalBytesCount"
            }

            override fun onError(message: String?) {
                events += "error"
            }
        }
        rule.server.enqueue(MockResponse().setBody("apk-bytes"))
        // The URL names another host, yet the request reaches the local server with the same path,
        // as the takeRequest below shows.
        HttpClient.download(DownloadConfig("http://files.example/dir/app.apk", null, listener, StorageDirType.PRIVATE_CACHE))
        idleMain()
        // Nine body bytes produce one progress call of 9/9 before completion.
        assertEquals(listOf("start", "progress 9/9", "complete", "apk-bytes"), events)
        // PRIVATE_CACHE puts the file in the cache dir under the last segment of the URL path.
        assertEquals(File(AppConfig.context.cacheDir, "app.apk"), downloaded)
        assertEquals("/dir/app.apk", rule.server.takeRequest(5, TimeUnit.SECONDS)!!.path)

        // A newer download of the same name replaces the older file.
        rule.server.enqueue(MockResponse().setBody("newer-apk"))
        HttpClient.download(DownloadConfig("http://files.example/dir/app.apk", null, listener, StorageDirType.PRIVATE_CACHE))
        idleMain()
        assertEquals("newer-apk", events.last())

        // A 404 ends the download with onError.
        rule.fail(404)
        HttpClient.download(DownloadConfig("http://files.example/missing.apk", null, listener, StorageDirType.PRIVATE_CACHE))
        idleMain()
        assertEquals("error", events.last())
    }

    @Test
    fun requestsCarryHeadersAndASignature() {
        // A model name with non-ASCII characters tests how the model header is encoded.
        ShadowBuild.setModel("小米 13")
        rule.reply("{}")
        RetrofitHolder.createService(CalendarApi::class.java).getOperations(mapOf("ver_tools" to "1", "ver_adver" to "2"))
            .subscribe(OperationsSubscriber())
        val request = rule.server.takeRequest(5, TimeUnit.SECONDS)!!
        assertTrue(request.getHeader("User-Agent")!!.endsWith(" package/com.zalnevan.calendar versionName/1.0 versionCode/1"))
        assertEquals("Android", request.getHeader("os"))
        // Non-ASCII characters are sent as backslash-u escapes in lowercase hex, while ASCII
        // characters and the space stay as they are.
        assertEquals("\\u5c0f\\u7c73 13", request.getHeader("model"))
        assertEquals("com.zalnevan.calendar", request.getHeader("pkg-name"))
        assertEquals("UMENG_CHANNEL_VALUE", request.getHeader("channel"))
        val nonce = request.getHeader("nonce")!!
        val timestamp = request.getHeader("timestamp")!!
        // The nonce has 16 characters and the timestamp is in seconds, within five of the test
        // clock.
        assertEquals(16, nonce.length)
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - timestamp.toLong()) < 5)
        // The signature is the MD5 of nonce, timestamp and the form fields sorted by name as
        // name=value pairs joined with &, followed by a trailing key= field.
        assertEquals(SignUtils.md5("nonce=$nonce&timestamp=$timestamp&ver_adver=2&ver_tools=1&key="), request.getHeader("sign"))

        // With no active network, BaseObserver reports code 1001 without sending anything, so the
        // request count stays at the one operations call.
        val connectivity = AppConfig.context.getSystemService(ConnectivityManager::class.java)
        @Suppress("DEPRECATION")
        shadowOf(connectivity).setActiveNetworkInfo(null)
        RetrofitHolder.createService(SwitchService::class.java).fetchSwitches().subscribe(object : BaseObserver<String>() {
            override fun onNext(t: String) {}

            override fun onHttpError(code: Int, msg: String?) {
                codes += code
            }
        })
        assertEquals(listOf(1001), codes)
        assertEquals(1, rule.server.requestCount)
    }

    /**
     * Filled by the observer in requestsCarryHeadersAndASignature and by the download listener.
     */
    private val codes = mutableListOf<Int>()
    private var downloaded: File? = null

    @Test
    fun profileStoreSavesOnlyValidProfiles() {
        val reminders = events(ReminderRecord::class.java)
        // An empty name is rejected: no profile is stored and buildKey falls back to the unknown
        // key.
        ProfileStore.saveProfile(profile(""))
        assertNull(ProfileStore.getProfile())
        assertEquals("personal_profile_unknown_key", ProfileStore.buildKey("fortune"))

        ProfileStore.saveProfile(profile("小明"))
        idleMain()
        // A valid save posts one ReminderRecord.
        assertEquals(1, reminders.size)
        // The key is the prefix and a dash followed by the MD5 of the name, 0 and the birth year,
        // month and day joined by dashes.
        assertEquals("fortune-" + SignUtils.md5("小明-0-1990-3-7"), ProfileStore.buildKey("fortune"))
        assertEquals("小明", PaperStore.read<PersonalProfile?>("personal_profile_storage_key", null)!!.personalName)
        // Changing a returned profile does not change what the next getProfile returns.
        ProfileStore.getProfile()!!.personalName = "changed"
        assertEquals("小明", ProfileStore.getProfile()!!.personalName)
    }
}
