/*
 * Hosts the month calendar and the cards beneath it, with this fragment as the month view's
 * listener: each change of selected day arrives in onSelectedDayChanged, which sets the title, the
 * back-to-today button and the almanac card. Scrolling drives the floating week strip through
 * updateFloatWeek. EventBus subscriptions made in initViews rebuild the calendar, the operation
 * cards or the fortune card, and are dropped in onDestroyView together with the popup menu. The
 * menu dims the window to 0.7 when shown and passes this fragment to its dismiss listener.
 */
package com.zalnevan.calendar.home.main

import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import app.almanac.AlmanacData
import app.almanac.LunarCalendar
import app.cache.PaperStore
import app.calendar.date.CalendarUtils
import app.calendar.day.DayInfoBuilder
import app.calendar.festival.FestivalManager
import app.db.festival.FestivalEntity
import app.eventbus.EventBus
import app.home.main.listeners.AboutClickListener
import app.home.main.listeners.FeedbackClickListener
import app.home.main.listeners.HomeControlClickListener
import app.home.main.listeners.MainDateListener
import app.home.main.listeners.NoOpTouchListener
import app.home.main.listeners.PopupDismissListener
import app.operation.OperationConfig
import com.ralrazo.app.core.model.AlmanacSnapshot
import com.ralrazo.app.core.model.HolidayRecord
import com.ralrazo.app.core.model.ReminderRecord
import com.zalnevan.calendar.R
import com.zalnevan.calendar.common.month.CalendarMonthView
import com.zalnevan.calendar.common.month.FloatMainWeekView
import com.zalnevan.calendar.common.picker.DateSelectPicker
import com.zalnevan.calendar.common.widget.CustomScrollView
import com.zalnevan.calendar.home.BaseTabFragment
import com.zalnevan.calendar.home.main.widget.FortuneMainView
import com.zalnevan.calendar.home.main.widget.HuangLiCardView
import com.zalnevan.calendar.home.main.widget.OperatorReckonView
import com.zalnevan.calendar.home.main.widget.OperatorToolsView
import io.reactivex.functions.Consumer
import java.util.Calendar

/**
 * 万年历: the month calendar with the selected day's almanac card, the fortune, weather and tool
 * cards, and the menu.
 */
class MainFragment : BaseTabFragment(), CalendarMonthView.OnDateChangeListener {
    /**
     * Kept so an open picker is dismissed before a new one is shown.
     */
    var datePicker: DateSelectPicker? = null

    /**
     * Held so hidePopup can close it later.
     */
    private var popup: PopupWindow? = null

    override fun getLayoutId(): Int = R.layout.home_tab_fragment_main

    override fun getStatusView(): View? = find(R.id.calendar_status_view)

    /**
     * Returns null before the view exists or after it is destroyed, so every caller checks the
     * result.
     */
    fun <T : View> find(id: Int): T? = view?.findViewById(id)

    override fun initViews(view: View) {
        val monthView = find<CalendarMonthView>(R.id.calendar_month_view)
        monthView?.monthViewEvent = this
        // The month view is given the strip that stands in for its grid once scrolled away.
        monthView?.floatMainWeekView = find(R.id.calendar_float_week_view)
        find<CustomScrollView>(R.id.calendar_scroll_view)?.scrollListener = object : CustomScrollView.OnScrollListener {
            override fun onScrolled(scrollView: android.support.v4.widget.NestedScrollView, l: Int, t: Int, oldL: Int, oldT: Int) {
                updateFloatWeek(t)
            }
        }
        find<View>(R.id.title_date_text_view)?.setOnClickListener {
            val activity = activity as? FragmentActivity ?: return@setOnClickListener
            datePicker?.dismissAllowingStateLoss()
            datePicker = DateSelectPicker().also {
                it.listener = MainDateListener(this)
                // The picker opens on the month view's current date, or today without one.
                it.setInitialDate(monthView?.currentShowCalendar ?: Calendar.getInstance())
                it.show(activity.supportFragmentManager, "main_date_picker")
            }
        }
        find<View>(R.id.title_back_to_today)?.setOnClickListener {
            // Scrolls to the top at once, then selects today.
            setHeaderOffset(0, 0)
            monthView?.selectDay(Calendar.getInstance(), false)
        }
        find<View>(R.id.title_more_actions)?.setOnClickListener { showPopup(it) }

        EventBus.register(this, AlmanacSnapshot::class.java, Consumer {
            // The day cache is emptied before the pages refresh, so their day texts are built
            // again rather than read from it; the card is then refilled for the day still shown.
            DayInfoBuilder.dayCache.evictAll()
            monthView?.refreshPages()
            monthView?.updateSelection(null)
            monthView?.let { onSelectedDayChanged(it.currentShowCalendar) }
        })
        // A HolidayRecord rebinds the tool cards and the card ad; a ReminderRecord refreshes only
        // the fortune card.
        EventBus.register(this, HolidayRecord::class.java, Consumer { bindOperations() })
        EventBus.register(this, ReminderRecord::class.java, Consumer {
            find<FortuneMainView>(R.id.calendar_fortune_view)?.refreshCard()
        })
        // Bound once at start, from whatever is stored, before any event arrives.
        bindOperations()
    }

    override fun onDestroyView() {
        // Subscriptions are dropped and the popup closed before the view goes.
        EventBus.unregister(this)
        hidePopup()
        super.onDestroyView()
    }

    /** Tools, tests and the almanac card's ad, from the stored operations. */
    private fun bindOperations() {
        // Both tool views get the same list, null when nothing is stored under the key.
        val tools = PaperStore.read<OperationConfig.ToolConfig?>("sp_operator_tools_data_key", null)?.operations
        find<OperatorToolsView>(R.id.calendar_operator_tools_view)?.bindTools(tools)
        find<OperatorReckonView>(R.id.calendar_operator_reckon_view)?.bindTools(tools)
        find<HuangLiCardView>(R.id.calendar_huangli_view)?.refreshAdvertise()
    }

    override fun onSelectedDayChanged(day: Calendar) {
        // The title shows year and 1-based month, for example 2024年02月.
        find<TextView>(R.id.title_date_text_view)?.text = "%04d年%02d月".format(day[Calendar.YEAR], day[Calendar.MONTH] + 1)
        find<View>(R.id.title_back_to_today)?.visibility =
            if (CalendarUtils.isSameDay(day, Calendar.getInstance())) View.GONE else View.VISIBLE
        // The title is set even when the card is missing.
        val card = find<HuangLiCardView>(R.id.calendar_huangli_view) ?: return
        val year = day[Calendar.YEAR]
        val month = day[Calendar.MONTH]
        val date = day[Calendar.DAY_OF_MONTH]
        // Calendar's 0-based month is passed as is, the same as in HuangFragment.
        val lunar = LunarCalendar.solarToLunar(year, month, date)
        card.findViewById<TextView>(R.id.huangli_lunar_date_view)?.text = lunar.fullText
        val suitAvoid = AlmanacData.findSuitAvoid(
            LunarCalendar.getMonthOrdinal(year, month, date), LunarCalendar.toDateSerial(year, month, date)
        )
        card.findViewById<TextView>(R.id.huangli_lunar_yi)?.text = suitAvoid?.getYi() ?: "无"
        card.findViewById<TextView>(R.id.huangli_lunar_ji)?.text = suitAvoid?.getJi() ?: "无"
        // The day's solar term or festival; the festivals with a page are what its link opens.
        val label = DayInfoBuilder.buildDayInfo(day)?.text
        // The solar key uses the 1-based month with flag 0, the lunar key the lunar month and day
        // with flag 1; each found entry adds its primary and secondary festivals, kept when
        // available in that year and when they have a URL.
        val festivals = listOfNotNull(
            FestivalManager.getSolarFestival(CalendarUtils.toDateKey(month + 1, date, 0)),
            FestivalManager.getLunarFestival(CalendarUtils.toDateKey(lunar.month, lunar.day, 1))
        ).flatMap { listOfNotNull(it.primaryFestival, it.secondaryFestival) }
            .filter { it.isAvailable(year) && !it.url.isNullOrEmpty() }
        // No matching festival leaves the card with null rather than an empty list.
        card.yijiItems = festivals.ifEmpty { null }
        card.findViewById<TextView>(R.id.huangli_lunar_jie)?.text = label
        // Null or empty text hides the container and its divider together.
        val jieVisibility = if (label.isNullOrEmpty()) View.GONE else View.VISIBLE
        card.findViewById<View>(R.id.huangli_lunar_jie_container)?.visibility = jieVisibility
        card.findViewById<View>(R.id.huangli_lunar_jie_divider)?.visibility = jieVisibility
    }

    /**
     * A chosen date needs nothing here.
     */
    override fun onDateChosen(day: Calendar) {
    }

    /**
     * A cleared selection needs nothing here.
     */
    override fun onSelectionCleared() {
    }

    /** Scrolls the page to [offset] after [delayMillis], the week strip following. */
    fun setHeaderOffset(offset: Int, delayMillis: Long) {
        // The scroll is always posted, even with a delay of 0, so it runs after pending layout.
        val scrollView = find<CustomScrollView>(R.id.calendar_scroll_view) ?: return
        scrollView.postDelayed({
            scrollView.scrollTo(0, offset)
            updateFloatWeek(offset)
        }, delayMillis)
    }

    /** The week strip stands in for the month grid once the grid is scrolled out of sight. */
    private fun updateFloatWeek(scrollY: Int) {
        val monthView = find<CalendarMonthView>(R.id.calendar_month_view) ?: return
        // A 600-pixel grid shows the strip from 500 on; the scrollY > 0 check keeps it hidden at
        // the top, even when the grid has no height yet.
        find<FloatMainWeekView>(R.id.calendar_float_week_view)?.visibility =
            if (scrollY > 0 && scrollY >= monthView.height - monthView.height / 6) View.VISIBLE else View.GONE
    }

    private fun showPopup(anchor: View) {
        val content = LayoutInflater.from(anchor.context).inflate(R.layout.home_main_popup_menu, null)
        content.findViewById<View>(R.id.home_main_popup_menu_about_us)?.setOnClickListener(AboutClickListener(this))
        content.findViewById<View>(R.id.home_main_popup_menu_check_update)?.setOnClickListener(HomeControlClickListener(this))
        content.findViewById<View>(R.id.home_main_popup_menu_feedback)?.setOnClickListener(FeedbackClickListener(this))
        // Focusable and touchable outside, so a touch outside closes it; it drops down from the
        // anchor.
        popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isOutsideTouchable = true
            setTouchInterceptor(NoOpTouchListener)
            setOnDismissListener(PopupDismissListener(this@MainFragment))
            showAsDropDown(anchor)
        }
        setWindowAlpha(0.7f)
    }

    /**
     * Does nothing when no popup is held.
     */
    fun hidePopup() {
        popup?.dismiss()
        popup = null
    }

    fun setWindowAlpha(alpha: Float) {
        val window = activity?.window ?: return
        // The attributes are set again so the window applies the new alpha.
        window.attributes = window.attributes.apply { this.alpha = alpha }
    }
}
