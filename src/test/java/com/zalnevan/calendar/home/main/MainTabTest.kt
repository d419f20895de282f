/*
 * Robolectric tests for the home tab. Each test first calls open(), which hosts MainFragment in
 * TabHostActivity and idles the main looper. It then drives views by id and asserts on text,
 * visibility, the tabs the host was asked for, and the activities started through the shadow
 * application. Network answers come from the ServerRule field and are queued before the tap that
 * sends each request. Days are put on screen with showDay, and rowOf, cells and field read the
 * private cell state of the month grid's TinyWeekView rows by reflection, so those helpers only
 * work after showDay has laid the page out.
 */
package com.zalnevan.calendar.home.main

import android.Manifest
import android.app.Application
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import app.almanac.LunarCalendar
import app.almanac.suit.CalendarImporter
import app.calendar.date.CalendarType
import app.eventbus.EventBus
import com.ralrazo.app.core.model.HolidayRecord
import app.cache.PaperStore
import app.calendar.date.CalendarUtils
import app.calendar.day.DayInfoBuilder
import app.calendar.tab.TabType
import app.core.AppConfig
import app.fortune.FortuneListener
import app.net.ServerRule
import app.net.idleMain
import app.operation.OperationConfig
import app.operation.item.TimedItem
import app.view.touch.ImageTouchListener
import app.view.touch.TextTouchListener
import com.zalnevan.calendar.GeocoderShadow
import com.zalnevan.calendar.R
import com.zalnevan.calendar.common.month.CalendarMonthView
import com.zalnevan.calendar.common.picker.DateSelectPicker
import com.zalnevan.calendar.common.widget.MaskableImageView
import com.zalnevan.calendar.common.widget.MaskableTextView
import com.zalnevan.calendar.common.widget.TinyWeekView
import com.zalnevan.calendar.module.about.AboutActivity
import com.zalnevan.calendar.module.web.WebViewActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/** A home screen stand-in: it hosts the tab and records the tab switches it is asked for. */
class TabHostActivity : FragmentActivity(), FortuneListener {
    /**
     * Every showTab call appends its type, so a test can check which tab was asked for and that it
     * was asked for only once.
     */
    val shownTabs = mutableListOf<TabType>()
    /**
     * Counts refreshData calls whatever the flag; the menu test expects exactly 1 after picking
     * all three menu entries.
     */
    var refreshed = 0

    override fun refreshData(refresh: Boolean) {
        refreshed++
    }

    override fun showTab(type: TabType, bundle: Bundle?) {
        shownTabs += type
    }
}

/**
 * JUnit makes a new instance for each test, so each test must set host through open() before any
 * find or showDay.
 */
@RunWith(RobolectricTestRunner::class)
class MainTabTest {
    /**
     * Tests queue the server's answers here with reply or fail before the tap that sends the
     * request; the weather and fortune tests depend on that order.
     */
    @get:Rule
    val rule = ServerRule()

    private lateinit var host: TabHostActivity
    /**
     * Cast to Application so shadowOf can reach started activities, granted permissions and popup
     * windows; the cast fails if AppConfig.context holds another kind of context.
     */
    private val app get() = AppConfig.context as Application

    private fun open() {
        // setup() takes the activity through create, start and resume, so the fragment is added to
        // a live, visible window.
        host = Robolectric.buildActivity(TabHostActivity::class.java).setup().get()
        // commitNow attaches MainFragment synchronously, so its views can be found as soon as
        // open() returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MainFragment()).commitNow()
        // Runs the main-looper tasks due within the next second of shadow time, so work the
        // fragment posts or delays at start lands before the first assertion.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /**
     * Searches the activity's view tree; the !! turns a missing id into an immediate
     * NullPointerException instead of a later, unclear failure.
     */
    private fun <T : View> find(id: Int): T = host.findViewById<T>(id)!!

    private fun text(id: Int) = find<TextView>(id).text.toString()

    /**
     * month is 1-based here and shifted to Calendar's 0-based field, and clear() zeroes the time
     * of day, so day(2024, 2, 10) is midnight of 10 Feb 2024 in the default zone.
     */
    private fun day(year: Int, month: Int, date: Int) = Calendar.getInstance().apply { clear(); set(year, month - 1, date) }

    private fun monthView() = find<CalendarMonthView>(R.id.calendar_month_view)

    /**
     * Moves the month view to date, then idles a second of shadow time so the pager page, the
     * title and the almanac card show it before any assertion or rowOf walk.
     */
    private fun showDay(date: Calendar) {
        monthView().selectDay(date, false)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /** The week row of a month page showing [date] in its month, with the date's column. */
    private fun rowOf(date: Calendar): Pair<TinyWeekView, Int> {
        // Every TinyWeekView under the pager is collected, including those on neighbour pages, so
        // a date can appear in several rows; only the row whose cell has inMonth true is taken.
        val rows = mutableListOf<TinyWeekView>()
        fun collect(view: View) {
            if (view is TinyWeekView) rows += view
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(monthView())
        for (row in rows) {
            val start = row.weekStartDay ?: continue
            // Rows without weekStartDay are skipped. The column is the number of whole days from
            // the row's week start at midnight: a date six days after the start gives 6 ×
            // 86,400,000 / 86,400,000 = 6, the last column. Earlier weeks give negative indexes
            // and later weeks give 7 or more, and the next line rejects both.
            val index = ((date.timeInMillis - CalendarUtils.startOfDay(start.timeInMillis).timeInMillis) / 86_400_000L).toInt()
            if (index in 0..6 && cells(row)[index]!!.field("inMonth") == true) return row to index
        }
        // Reached when no collected row holds date inside its own month, for instance when showDay
        // has not shown that month.
        throw AssertionError("no row for $date")
    }

    /**
     * Reads TinyWeekView's private dayCells array by reflection, so renaming that field breaks
     * every cell check here at run time, not at compile time.
     */
    private fun cells(row: TinyWeekView) =
        TinyWeekView::class.java.getDeclaredField("dayCells").apply { isAccessible = true }.get(row) as Array<*>

    /** The drawn cell of [date]: its label, colours and holiday mark. */
    private fun cellOf(date: Calendar): Any = rowOf(date).let { (row, index) -> cells(row)[index]!! }

    /**
     * getDeclaredField sees only fields declared on the object's own class, not inherited ones,
     * and throws NoSuchFieldException for a wrong name; lunarText, iconType and inMonth are all
     * read this way.
     */
    private fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    @Test
    fun theMonthGridShowsTodayLabelsAndHolidayMarks() {
        open()
        val today = Calendar.getInstance()
        // The title is the year followed by the two-digit month, as in 2024年02月, and the month
        // view starts on today.
        assertEquals("%04d年%02d月".format(today[Calendar.YEAR], today[Calendar.MONTH] + 1), text(R.id.title_date_text_view))
        assertTrue(CalendarUtils.isSameDay(today, monthView().currentShowCalendar))

        // Imports 2024 holiday data with 0204 as a work day and 0210 as a rest day; the cells
        // below expect a rest day to draw iconType 0, a work day iconType 1 and an unlisted day
        // -1.
        CalendarImporter.importHoliday(JSONObject("""{"version":"1","data":[{"year":2024,"work":["0204"],"rest":["0210"]}]}"""))
        showDay(day(2024, 2, 10))
        // lunarText is expected to give the festival on 10 Feb, the solar term on 4 Feb and the
        // plain lunar day on 15 Feb.
        assertEquals("春节", cellOf(day(2024, 2, 10)).field("lunarText"))
        assertEquals("立春", cellOf(day(2024, 2, 4)).field("lunarText"))
        assertEquals("初六", cellOf(day(2024, 2, 15)).field("lunarText"))
        assertEquals(0, cellOf(day(2024, 2, 10)).field("iconType"))
        assertEquals(1, cellOf(day(2024, 2, 4)).field("iconType"))
        assertEquals(-1, cellOf(day(2024, 2, 15)).field("iconType"))
        // Showing the month is expected to fill DayInfoBuilder's cache under
        // CalendarUtils.getDateKey, with the festival as that day's text.
        assertEquals("春节", DayInfoBuilder.getCache(CalendarUtils.getDateKey(day(2024, 2, 10)))!!.text)
    }

    @Test
    fun pressFeedbackEndsWhenTheGestureIsCancelled() {
        open()
        // setOnClickListener also makes each view clickable.
        val image = MaskableImageView(host).apply { setOnClickListener {} }
        val text = MaskableTextView(host).apply { setOnClickListener {} }
        // Both touch listeners must behave alike: the view dims to 0.6 alpha on ACTION_DOWN and
        // returns to 1 on ACTION_CANCEL, so a gesture taken over elsewhere never leaves it dimmed.
        for ((view, listener) in listOf(image to ImageTouchListener(image), text to TextTouchListener(text))) {
            // The arguments to obtain are down time, event time, action, x, y and meta state; the
            // listener is called directly, not through the view's dispatch.
            listener.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            assertEquals(0.6f, view.alpha)
            listener.onTouch(view, MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 1f, 1f, 0))
            assertEquals(1f, view.alpha)
        }
    }

    @Test
    fun swipingTheDatePickerBackToTodayAndTappingADay() {
        open()
        showDay(day(2024, 2, 10))
        assertEquals("2024年02月", text(R.id.title_date_text_view))
        // 10 Feb 2024 is expected to be the first day of the first lunar month; the back-to-today
        // button is visible while a day other than today is shown.
        assertEquals("正月初一", text(R.id.huangli_lunar_date_view))
        assertTrue(find<View>(R.id.title_back_to_today).visibility == View.VISIBLE)

        val pager = monthView() as ViewPager
        // A fake drag of minus one page width pages forward, so the title moves from February to
        // March 2024.
        pager.beginFakeDrag()
        pager.fakeDragBy(-pager.width.toFloat())
        pager.endFakeDrag()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("2024年03月", text(R.id.title_date_text_view))

        // Tapping the title is expected to show a DateSelectPicker tagged main_date_picker, and
        // executePendingTransactions makes it findable at once. The test calls the picker's
        // listener instead of scrolling the wheels, and month 6 shows as 06.
        find<View>(R.id.title_date_text_view).performClick()
        host.supportFragmentManager.executePendingTransactions()
        val picker = host.supportFragmentManager.findFragmentByTag("main_date_picker") as DateSelectPicker
        picker.listener!!.onDateSelected(DateSelectPicker.Selection(CalendarType.SOLAR, 2030, 6, 15, false))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("2030年06月", text(R.id.title_date_text_view))

        // Back to today returns the month view to today and hides the button again.
        find<View>(R.id.title_back_to_today).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(CalendarUtils.isSameDay(Calendar.getInstance(), monthView().currentShowCalendar))
        assertEquals(View.GONE, find<View>(R.id.title_back_to_today).visibility)

        // A tap on a day of the shown month selects it and the almanac card follows.
        showDay(day(2024, 2, 10))
        // Taps the centre of the column for 20 Feb: with a 700-pixel row and column 2, x = 700 ×
        // 2.5 / 7 = 250, and y = 10 lies near the row's top edge.
        val (row, column) = rowOf(day(2024, 2, 20))
        val x = row.width * (column + 0.5f) / 7
        val time = android.os.SystemClock.uptimeMillis()
        // A DOWN followed by an UP 50 ms later at the same point forms a tap; both go through
        // dispatchTouchEvent, so the row's own touch handling runs.
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10f, 0))
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 10f, 0))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // 20 Feb is ten days after 10 Feb, the first lunar day, so the card is expected to read
        // the eleventh day of the first month.
        assertEquals("正月十一", text(R.id.huangli_lunar_date_view))
        assertTrue(CalendarUtils.isSameDay(day(2024, 2, 20), monthView().currentShowCalendar))
    }

    @Test
    fun theAlmanacCardOpensTheAlmanacTabAndTheFestivalPage() {
        open()
        // The almanac card's more link is expected to go through FortuneListener.showTab on the
        // host rather than start an activity.
        find<View>(R.id.huangli_lunar_more).performClick()
        assertEquals(listOf(TabType.TAB_TYPE_HUANG), host.shownTabs)

        showDay(day(2024, 10, 1))
        // 1 Oct is expected to carry the National Day festival; tapping its container opens
        // WebViewActivity titled with the festival and an https url.
        assertEquals("国庆节", text(R.id.huangli_lunar_jie))
        find<View>(R.id.huangli_lunar_jie_container).performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so each started page is
        // read only once.
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("国庆节", page.getStringExtra(WebViewActivity.KEY_TITLE_NAME))
        assertTrue(page.getStringExtra(WebViewActivity.KEY_LOAD_URL)!!.startsWith("https://"))
    }

    @Test
    fun theFortuneCardAsksForAProfileThenShowsTodaysFortune() {
        open()
        // With no saved profile, the card shows the profile form first.
        assertEquals(View.VISIBLE, find<View>(R.id.home_main_fortune_card_edit_personal_view).visibility)
        // Confirming loads the fortune, and so does the saved profile's event.
        rule.fail()
        rule.fail()
        val form = find<View>(R.id.home_main_fortune_card_edit_personal_view)
        // The name entered here reappears in the fortune title.
        form.findViewById<EditText>(R.id.fortune_edit_personal_name_view)!!.setText("小明")
        form.findViewById<View>(R.id.fortune_edit_personal_confirm_button)!!.performClick()
        idleMain()
        assertEquals(View.VISIBLE, find<View>(R.id.home_main_fortune_card_empty_view).visibility)

        // Tapping the empty view retries. From this answer, presummary becomes the description,
        // and the title is the profile name followed by 今日运势.
        rule.reply("""{"today":{"score":75,"lucky_level":"★★★★","presummary":"平稳"}}""")
        find<View>(R.id.home_main_fortune_card_empty_view).performClick()
        idleMain()
        val fortune = find<View>(R.id.home_main_fortune_card_fortune_view)
        assertEquals(View.VISIBLE, fortune.visibility)
        assertEquals("小明今日运势", fortune.findViewById<TextView>(R.id.fortune_one_day_title_view)!!.text.toString())
        assertEquals("平稳", fortune.findViewById<TextView>(R.id.fortune_one_day_desc)!!.text.toString())
    }

    @Test
    fun tappingTheWeatherAsksTheLocationThenOpensTheWeatherPage() {
        // Granted before open(), so the location path that the weather tap takes is allowed from
        // the start; until the tap, the city view reads 点击刷新.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        open()
        assertEquals("点击刷新", text(R.id.weather_city_view))
        val manager = app.getSystemService(LocationManager::class.java)!!
        // The weather tap is expected to use this last known GPS fix, stamped with the current
        // time. GeocoderShadow turns the fix into an address whose subLocality becomes the city
        // label.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 39.9
            longitude = 116.4
            time = System.currentTimeMillis()
        })
        GeocoderShadow.addresses = listOf(Address(Locale.CHINA).apply { subLocality = "东城区" })
        // The screen is expected to map condition_id 6 to the light rain icon and to show the
        // night and then the day temperature, here 12~20℃; the url is kept for the second tap.
        rule.reply("""{"weather":{"condition_id":"6","condition":"小雨","temp_day":"20","temp_night":"12"},"url":"http://weather.example/p"}""")
        find<View>(R.id.title_weather_view).performClick()
        idleMain()
        assertEquals("东城区", text(R.id.weather_city_view))
        assertEquals("12~20℃", text(R.id.weather_temp_view))
        assertEquals(R.mipmap.weather_icon_light_rain, shadowOf(find<ImageView>(R.id.weather_icon_view).drawable).createdFromResId)

        // More than a second of real time, not shadow time, passes before the second tap. That tap
        // is expected to open the weather page at the stored url, titled with the district,
        // instead of fetching again.
        Thread.sleep(1100)
        find<View>(R.id.title_weather_view).performClick()
        val page = shadowOf(app).nextStartedActivity
        assertEquals("http://weather.example/p", page.getStringExtra(WebViewActivity.KEY_LOAD_URL))
        assertEquals("东城区", page.getStringExtra(WebViewActivity.KEY_TITLE_NAME))
    }

    /**
     * Builds an operation entry named 工具 followed by its id, so item("1", …) is titled 工具1.
     */
    private fun item(id: String, category: String, type: String, url: String) = TimedItem().apply {
        this.id = id
        this.category = category
        this.type = type
        this.url = url
        name = "工具$id"
    }

    @Test
    fun toolCardsListTheStoredOperationsAndOpenThem() {
        open()
        // With nothing stored, both tool cards stay GONE.
        assertEquals(View.GONE, find<View>(R.id.calendar_operator_tools_view).visibility)
        assertEquals(View.GONE, find<View>(R.id.calendar_operator_reckon_view).visibility)

        // Stores three operations under the tool config key. The category picks the card:
        // tools_hot fills the left slot, tools_common the tools grid and tools_cesuan the reckon
        // grid.
        PaperStore.write("sp_operator_tools_data_key", OperationConfig.ToolConfig().apply {
            version = "1"
            operations = listOf(
                item("1", "tools_hot", "web", "http://tools.example/1"),
                item("2", "tools_common", "download", "http://tools.example/2.apk"),
                item("3", "tools_cesuan", "native", "tel:10086")
            )
        })
        // The test relies on this HolidayRecord event to make the fragment read the stored config
        // again.
        EventBus.post(HolidayRecord())
        idleMain()
        assertEquals(View.VISIBLE, find<View>(R.id.calendar_operator_tools_view).visibility)
        assertEquals("工具1", text(R.id.tools_card_left_title_view))
        // With a single hot item, the right slot stays INVISIBLE and keeps its space.
        assertEquals(View.INVISIBLE, find<View>(R.id.tools_card_right_title_view).visibility)

        find<View>(R.id.tools_card_left_container).performClick()
        assertEquals("http://tools.example/1", shadowOf(app).nextStartedActivity.getStringExtra(WebViewActivity.KEY_LOAD_URL))
        val grid = find<GridView>(R.id.tools_card_grid_view)
        assertEquals(1, grid.adapter.count)
        // A web entry opens WebViewActivity with its url, while download and native entries are
        // expected to start an intent whose data is the url itself.
        grid.performItemClick(grid, 0, 0)
        assertEquals("http://tools.example/2.apk", shadowOf(app).nextStartedActivity.dataString)
        val reckon = find<GridView>(R.id.reckon_card_grid_view)
        reckon.performItemClick(reckon, 0, 0)
        assertEquals("tel:10086", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun theMenuOpensAboutFeedbackAndTheUpdateCheck() {
        open()
        val menu = listOf(R.id.home_main_popup_menu_about_us, R.id.home_main_popup_menu_feedback, R.id.home_main_popup_menu_check_update)
        // Each entry reopens the popup first; the window dims to 0.7 alpha while the popup is open
        // and returns to 1.0 once an entry is picked.
        val started = menu.map { id ->
            find<View>(R.id.title_more_actions).performClick()
            val content = shadowOf(app).latestPopupWindow.contentView
            assertEquals(0.7f, host.window.attributes.alpha)
            content.findViewById<View>(id)!!.performClick()
            assertEquals(1.0f, host.window.attributes.alpha)
            shadowOf(app).nextStartedActivity
        }
        // No page is asserted for the check-update entry; instead, it is expected to call
        // refreshData on the host once.
        assertEquals(AboutActivity::class.java.name, started[0].component!!.className)
        assertEquals("意见反馈", started[1].getStringExtra(WebViewActivity.KEY_TITLE_NAME))
        assertEquals(1, host.refreshed)
    }
}
