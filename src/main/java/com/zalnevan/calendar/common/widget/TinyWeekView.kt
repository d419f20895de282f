/*
 * Draws one week row of a month grid: a day number, lunar text, a festival tag and a holiday or
 * work icon per column, with a filled box for today and an outline for the selected day.
 * updateWeek does all the data work. It fills the seven reused DayCell slots from the cache in
 * DayInfoBuilder, creating and caching entries when they are missing, and it sets todayIndex,
 * selectedIndex and the row height. onDraw and onMeasure only read that state, so cells stay empty
 * until updateWeek has run. The width saved in onSizeChanged drives both the column layout and
 * getDateAt, which maps a touch x back to a date.
 */
package com.zalnevan.calendar.common.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View

import app.calendar.date.CalendarUtils
import app.calendar.day.DayInfo
import app.calendar.day.DayInfoBuilder
import app.font.CalendarFonts
import app.almanac.LunarCalendar
import app.resource.ImageLoader
import app.util.DensityUtils
import app.calendar.cache.HolidayCache

import com.qb.ad.sdk.R

import java.util.Calendar
import kotlin.math.abs

/**
 * 月视图中，周数据视图
 *
 */
open class TinyWeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Pixel sizes, converted from dp once when the class loads.
     */
    companion object {
        // 交互区域高度
        val DEFAULT_HEIGHT = DensityUtils.dpToPx(60F).toInt()

        // 日期文本基线距离底部的距离
        val BOTTOM_PADDING = DensityUtils.dpToPx(8F)

        // 日期文本大小，也是图标相对日期基线的上移距离
        val DAY_TEXT_OFFSET = DensityUtils.dpToPx(24F)

        // 文本大小
        val SMALL_TEXT_SIZE = DensityUtils.dpToPx(11F)
        val TAG_TEXT_SIZE = DensityUtils.dpToPx(10F)
        // 标记高度
        val TAG_HEIGHT = DensityUtils.dpToPx(12F)
        // 日期文本与图标间距
        val LUNAR_MARGIN = DensityUtils.dpToPx(2F)
        // 标记背景圆角
        val TAG_CORNER_RADIUS = DensityUtils.dpToPx(2F)
    }

    /**
     * Set only by onSizeChanged. It stays 0 before the first layout, so until then every column
     * centre falls on horizontalPadding.
     */
    private var viewWidth = 0

    // 选中日期
    var mSelectedDay: Calendar? = null
    // 开始日期（一周里面的第一天）
    var mWeekStartDay: Calendar? = null

    // 两位日期数字宽度的一半
    private var halfNumberWidth = 0F
    // 日期左右空隙
    private var horizontalPadding: Float = 0F
    // 节假日、补班图标
    var holidayIcon: Bitmap? = null
    var workIcon: Bitmap? = null
    // 交互区域高度
    var weekViewHeight = DEFAULT_HEIGHT
        /**
         * Only updateWeek changes this value, and onMeasure reports it as the height.
         */
        private set

    /**
     * 日期
     */
    private val dayTextPaint = Paint()
    private val textColor = Color.parseColor("#444444")
    /**
     * The dim variants are used for days outside the displayed month.
     */
    private val dimTextColor = Color.parseColor("#33444444")
    private val holidayColor = Color.parseColor("#ff7049")
    private val dimHolidayColor = Color.parseColor("#33ff7049")

    /**
     * 农历
     */
    private val lunarPaint = Paint()
    private val lunarColor = Color.parseColor("#666666")

    /**
     * 标记
     */
    private val tagPaint = Paint()
    private val tagColor = Color.parseColor("#666666")

    /**
     * 单行显示
     */
    private val subPaint = Paint()

    /**
     * 图标（节假日和补班）
     */
    private val iconPaint = Paint()

    /**
     * 今日、选中
     */
    private val selectionPaint = Paint()
    private val selectionColor = Color.parseColor("#f24e41")
    private val highlightColor = Color.parseColor("#e6e6e6")
    /**
     * -1 means today or the selected day is not in this week. Both are recomputed by every
     * updateWeek call.
     */
    private var todayIndex = -1
    private var selectedIndex = -1
    // 选中区域
    private val todayRect = RectF()
    private val selectedRect = RectF()

    // 图标
    private val iconRect = RectF()
    // 标记
    private val tagRect = RectF()
    // 文本
    private val textBounds = Rect()

    // 一周日期
    private val dayCells = Array(7) { _ -> DayCell() }

    /**
     * The paints must be set up before the "88" measurement below, because that measurement
     * depends on the text size and typeface of dayTextPaint.
     */
    init {
        initializePaint(dayTextPaint, DAY_TEXT_OFFSET, textColor, style = Paint.Style.FILL, typeface = CalendarFonts.weekNumberFont)
        initializePaint(lunarPaint, SMALL_TEXT_SIZE, lunarColor, style = Paint.Style.FILL)
        initializePaint(tagPaint, TAG_TEXT_SIZE, tagColor, style = Paint.Style.FILL)
        initializePaint(subPaint, SMALL_TEXT_SIZE, lunarColor)
        initializePaint(iconPaint, SMALL_TEXT_SIZE, lunarColor, style = Paint.Style.FILL)

        selectionPaint.strokeWidth = DensityUtils.dpToPx(2f)
        selectionPaint.isAntiAlias = true
        selectionPaint.style = Paint.Style.STROKE
        selectionPaint.color = selectionColor

        horizontalPadding = ImageLoader.getDimension(R.dimen.week_view_padding_left_right)

        val bounds = Rect()
        dayTextPaint.getTextBounds("88", 0, 2, bounds)
        // Half the width of a two-digit number. updateWeek uses it to move the icon just past the
        // right edge of the number.
        halfNumberWidth = bounds.width() / 2F
    }

    /**
     * A null paint is left untouched. The typeface is replaced only when one is passed, otherwise
     * the paint keeps its current typeface.
     */
    private fun initializePaint(paint: Paint?, textSize: Float, color: Int, fakeBold: Boolean = false, antiAlias: Boolean = true, style: Paint.Style = Paint.Style.STROKE, align: Paint.Align = Paint.Align.CENTER, typeface: Typeface? = null) {
        paint?.let {
            it.isFakeBoldText = fakeBold
            it.isAntiAlias = antiAlias
            it.textSize = textSize
            it.color = color
            it.style = style
            it.textAlign = align
            typeface?.let { tf ->
                it.typeface = tf
            }
        }
    }

    /**
     * Paint order matters: the today fill first, then the selected outline, then the text and
     * icons, so the text sits on top of both boxes.
     */
    override fun onDraw(canvas: Canvas) {
        canvas?.apply {
            if (todayIndex != -1) {
                val insets = DensityUtils.dpToPx(3F)
                todayRect.top = insets / 3F
                todayRect.bottom = weekViewHeight - BOTTOM_PADDING
                // For example, width 720 and padding 16 give cells (720 - 32) / 7 ≈ 98.3 wide.
                // Index 2 is then centred at 16 + 98.3 × 2.5 ≈ 261.7, and the box is inset 3dp on
                // each side of that cell.
                val cellWidth = (viewWidth - 2 * horizontalPadding) / 7
                val cellCenterX = horizontalPadding + cellWidth * (todayIndex + 0.5F)
                todayRect.left = cellCenterX - cellWidth / 2F + insets
                todayRect.right = cellCenterX + cellWidth / 2F - insets
                val radius = DensityUtils.dpToPx(8F)
                selectionPaint.style = Paint.Style.FILL
                // The fill uses the selection colour when today is also selected, and the lighter
                // highlight otherwise.
                if (todayIndex == selectedIndex) {
                    selectionPaint.color = selectionColor
                } else {
                    selectionPaint.color = highlightColor
                }
                val currentDay = dayCells[todayIndex]
                // Alpha is set after the colour because setting the colour also resets the alpha.
                selectionPaint.alpha = if (currentDay.inMonth) 0xff else 0x33
                canvas.drawRoundRect(todayRect, radius, radius, selectionPaint)
            }
            // A selected day that is not today gets only an outline. The full alpha here undoes a
            // dim alpha left over from the today fill.
            if (selectedIndex != -1 && selectedIndex != todayIndex) {
                val insets = DensityUtils.dpToPx(3F)
                selectedRect.top = insets / 3F
                selectedRect.bottom = weekViewHeight - BOTTOM_PADDING
                val cellWidth = (viewWidth - 2 * horizontalPadding) / 7
                val cellCenterX = horizontalPadding + cellWidth * (selectedIndex + 0.5F)
                selectedRect.left = cellCenterX - cellWidth / 2F + insets
                selectedRect.right = cellCenterX + cellWidth / 2F - insets
                val radius = DensityUtils.dpToPx(8F)
                selectionPaint.style = Paint.Style.STROKE
                selectionPaint.color = selectionColor
                selectionPaint.alpha = 0xff
                canvas.drawRoundRect(selectedRect, radius, radius, selectionPaint)
            }

            // The layout is built from the bottom up. The tag starts at tagCenterLine, the lunar
            // text ends about 1dp above it, and the number's baseline sits one lunar line height
            // plus the number's descent higher still.
            val lunarHeight = abs(lunarPaint.ascent() - lunarPaint.descent())
            val tagHeight = TAG_HEIGHT
            val tagCenterLine = weekViewHeight - BOTTOM_PADDING - tagHeight / 2F
            val numberBaseLine = tagCenterLine - lunarHeight - abs(dayTextPaint.descent())
            val lunarBaseLine = tagCenterLine - abs(lunarPaint.descent()) - DensityUtils.dpToPx(1F)
            val tagBaseLine = tagCenterLine + abs(tagPaint.ascent())
            // DAY_TEXT_OFFSET equals the text size of the number, so the icon's top lines up with
            // the top of the number's em box.
            val iconTopY = numberBaseLine - DAY_TEXT_OFFSET

            for (index in 0 until 7) {
                val currentDay = dayCells[index]
                // 日期
                dayTextPaint.color = if (index == todayIndex) {
                    if (index == selectedIndex) {
                        Color.WHITE
                    } else if (currentDay.inMonth) {
                        if (currentDay.weekend) holidayColor else textColor
                    } else {
                        if (currentDay.weekend) dimHolidayColor else dimTextColor
                    }
                } else {
                    if (currentDay.inMonth) {
                        if (currentDay.weekend) holidayColor else textColor
                    } else {
                        if (currentDay.weekend) dimHolidayColor else dimTextColor
                    }
                }

                // 中心
                val centerX = (viewWidth - horizontalPadding * 2F) * (index * 2 + 1) / 14 + horizontalPadding
                canvas.drawText(currentDay.dayText, centerX, numberBaseLine, dayTextPaint)

                // 农历
                val lunarText = currentDay.lunarText
                // updateWeek sets an empty string when there is no entry, so those days skip the
                // lunar line.
                if (!lunarText.isNullOrEmpty()) {
                    lunarPaint.color = if (index == todayIndex) {
                        // 今日
                        if (index == selectedIndex) {
                            Color.WHITE
                        } else {
                            currentDay.lunarTextColor
                        }
                    } else {
                        // 非今日
                        currentDay.lunarTextColor
                    }
                    lunarPaint.alpha = if (currentDay.inMonth) 0xff else 0x33
                    canvas.drawText(lunarText, centerX, lunarBaseLine, lunarPaint)
                }

                // 标记
                val tagText = currentDay.festivalText
                // The tag box is the text width plus 6dp and runs TAG_HEIGHT down from
                // tagCenterLine. tagPaint is reused for the text, so its colour and alpha are set
                // again after the box is drawn.
                if (!tagText.isNullOrEmpty()) {
                    tagPaint.color = currentDay.festivalBgColor
                    tagPaint.alpha = if (currentDay.inMonth) 0xff else 0x33
                    tagPaint.getTextBounds(tagText, 0, tagText.length, textBounds)
                    val tagWidth = DensityUtils.dpToPx(6F) + textBounds.width()
                    tagRect.left = centerX - tagWidth / 2F
                    tagRect.right = centerX + tagWidth / 2F
                    tagRect.top = weekViewHeight - BOTTOM_PADDING - tagHeight / 2F
                    tagRect.bottom = tagRect.top + tagHeight
                    canvas.drawRoundRect(tagRect, TAG_CORNER_RADIUS, TAG_CORNER_RADIUS, tagPaint)

                    tagPaint.color = currentDay.festivalTextColor
                    tagPaint.alpha = if (currentDay.inMonth) 0xff else 0x33
                    canvas.drawText(tagText, centerX, tagBaseLine, tagPaint)
                }

                // The icon sits to the right of the number by iconOffsetX and is drawn at its
                // bitmap's own pixel size. Type 0 draws the holiday icon, type 1 the work icon,
                // and nothing is drawn when the matching bitmap is null.
                iconRect.left = centerX + currentDay.iconOffsetX
                iconRect.top = iconTopY
                iconPaint.alpha = if (currentDay.inMonth) 0xff else 0x33
                if (currentDay.iconType == 0 && holidayIcon != null) {
                    iconRect.right = iconRect.left + holidayIcon!!.width
                    iconRect.bottom = iconRect.top + holidayIcon!!.height
                    canvas.drawBitmap(holidayIcon!!, null, iconRect, iconPaint)
                } else if (currentDay.iconType == 1 && workIcon != null) {
                    iconRect.right = iconRect.left + workIcon!!.width
                    iconRect.bottom = iconRect.top + workIcon!!.height
                    canvas.drawBitmap(workIcon!!, null, iconRect, iconPaint)
                }
            }
        }
    }

    /**
     * The width is taken from the spec size whatever its mode, and the height is always
     * weekViewHeight; heightMeasureSpec is not read.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val viewWidth = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(viewWidth, weekViewHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        this.viewWidth = w
    }

    /**
     * Rebuilds all seven cells, starting at weekStartDay. Both Calendars are cloned, so the
     * caller's objects are never moved.
     */
    fun updateWeek(
        weekStartDay: Calendar,
        selectedDay: Calendar?,
        height: Int,
        currentMonth: Int
    ) {
        weekViewHeight = height
        this.mSelectedDay = selectedDay?.clone() as Calendar?
        mWeekStartDay = weekStartDay.clone() as Calendar

        todayIndex = -1
        selectedIndex = -1
        var iteratorDay = weekStartDay.clone() as Calendar
        // "Today" is read once, when this method runs. The highlight only moves on the next
        // updateWeek call.
        val today = Calendar.getInstance()
        for (index in 0 until 7) {
            val currentDay = dayCells[index]
            // Compares the 0-based Calendar.MONTH value with currentMonth.
            currentDay.inMonth = iteratorDay.get(Calendar.MONTH) == currentMonth
            currentDay.weekend = iteratorDay.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
                    iteratorDay.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
            if (CalendarUtils.isSameDay(iteratorDay, this.mSelectedDay)) {
                selectedIndex = index
            }
            if (CalendarUtils.isSameDay(iteratorDay, today)) {
                todayIndex = index
            }

            // 日期
            val day = iteratorDay[Calendar.DAY_OF_MONTH]
            currentDay.dayText = day.toString()

            // 节假日、补班日
            currentDay.iconType = -1
            currentDay.iconOffsetX = 0F

            // 农历相关的
            val dateKey = CalendarUtils.getDateKey(iteratorDay)
            // Entries are looked up in order: first the cache, then buildDayInfo, then the cache
            // again, and finally text made from the lunar date.
            var entry = DayInfoBuilder.getCache(dateKey)
            if (entry == null || !entry.hasText()) {
                // 缓存中没有可用数据时重新生成
                entry = DayInfoBuilder.buildDayInfo(iteratorDay)

                if (entry == null || !entry.hasText()) {
                    // 仍无数据时，按农历日期生成
                    val dataCalendar = iteratorDay.clone() as Calendar
                    // dataCalendar starts as a copy of iteratorDay, so dateKey is its key too; the
                    // loop compares against it to pick this day's entry.
                    entry = DayInfoBuilder.getCache(dateKey)
                    if (entry == null) {
                        entry = DayInfo()
                        val lunarDate = LunarCalendar.toLunar(dataCalendar)
                        // For example, lunar day 3 steps back 3 days, to the day before lunar day
                        // 1. The five passes then cover lunar days 1 to 5, and pass 3 matches
                        // dateKey.
                        if (lunarDate.day > 5) {
                            // 农历日大于 5 时直接使用其标签
                            entry.text = lunarDate.label
                            entry.type = 0
                        } else {
                            // 从农历月初开始逐日生成
                            dataCalendar.add(Calendar.DATE, -lunarDate.day)
                            // Turns true once an earlier day in the scan has a type-0 entry,
                            // whether it came from the cache or was just made here.
                            var firstFound = false
                            // This day's lunar day is at most 5 here, so the five passes always
                            // reach dateKey and assign entry.
                            for (offset in 0 until 5) {
                                dataCalendar.add(Calendar.DATE, 1)
                                val entryDateKey = CalendarUtils.getDateKey(dataCalendar)
                                val current = DayInfoBuilder.getCache(entryDateKey)
                                if (current == null) {
                                    var generated = DayInfoBuilder.buildDayInfo(dataCalendar)
                                    if (generated == null) {
                                        val lunar = LunarCalendar.toLunar(dataCalendar)
                                        generated = DayInfo()
                                        generated.type = 0
                                        if (firstFound) {
                                            // 前面已有类型为 0 的条目时使用标签
                                            generated.text = lunar.label
                                        } else {
                                            // 首个条目显示月份文字
                                            generated.text = (
                                                if (lunar.leap && lunar.day == 1) lunar.monthText else lunar.plainMonthText + lunar.dayText
                                            )
                                            firstFound = true
                                        }
                                    }

                                    // Each generated day is cached under its own key, so later
                                    // days in the same lunar span find it.
                                    DayInfoBuilder.putCache(entryDateKey, generated)
                                    if (entryDateKey == dateKey) {
                                        entry = generated
                                    }
                                } else {
                                    if (0 == current.type) {
                                        firstFound = true
                                    }
                                    if (entryDateKey == dateKey) {
                                        entry = current
                                    }
                                }
                            }
                        }
                    }
                }

                // 写回缓存
                DayInfoBuilder.putCache(dateKey, entry)
            }

            // 文字内容
            if (entry != null && entry.hasText()) {
                // previousText becomes the tag text, and highlightColor and backgroundColor become
                // the tag's text and box colours.
                currentDay.lunarText = entry.text
                currentDay.lunarTextColor = entry.typeColor
                currentDay.festivalText = entry.previousText
                currentDay.festivalTextColor = entry.highlightColor
                currentDay.festivalBgColor = entry.backgroundColor

                // 判断补班、节假日
                val year = iteratorDay.get(Calendar.YEAR)
                val month = iteratorDay.get(Calendar.MONTH)
                val dayOfMonth = iteratorDay.get(Calendar.DATE)
                // HolidayCache takes a 1-based month, hence month + 1. A day it does not hold gives
                // -1, which onDraw draws as no icon.
                val holidayStatus = HolidayCache.get(year, month + 1, dayOfMonth)
                // onDraw draws workIcon for 1 (a work day) and holidayIcon for 0 (a day off); any
                // other value draws nothing.
                currentDay.iconType = holidayStatus
                // A one-digit number is about half as wide as "88". For example, halfNumberWidth
                // 14 gives an offset of 7 + margin for day 5 and 14 + margin for day 15.
                if (dayOfMonth < 10) {
                    currentDay.iconOffsetX = halfNumberWidth / 2 + LUNAR_MARGIN
                } else {
                    currentDay.iconOffsetX = halfNumberWidth + LUNAR_MARGIN
                }
            } else {
                // Clearing these fields stops text from the previous week from being drawn.
                // iconType stays -1.
                currentDay.lunarText = ""
                currentDay.lunarTextColor = Color.TRANSPARENT
                currentDay.festivalText = null
            }

            // 切换到下一天
            iteratorDay.add(Calendar.DATE, 1)
        }
    }

    /**
     * One mutable instance per column, allocated once and overwritten by each updateWeek call.
     */
    internal class DayCell {
        // 是否是当前月的
        var inMonth: Boolean = false
        // 是否是周末
        var weekend: Boolean = false

        // 农历日期
        var lunarText: String? = null
        var lunarTextColor: Int = 0
        // 标记
        var festivalText: String? = null
        var festivalTextColor: Int = 0
        var festivalBgColor: Int = 0

        // 图标
        var iconType: Int = 0
        /**
         * Distance from the column centre to the icon's left edge.
         */
        var iconOffsetX: Float = 0F

        var dayText: String = ""
    }

    val weekStartDay: Calendar?
        get() = mWeekStartDay

    /**
     * Returns null outside the padded area. Otherwise the column is (x - padding) × 7 / width,
     * truncated. For example, width 720, padding 16 and x 400 give 384 × 7 / 688 ≈ 3.9, which
     * becomes 3, so the date is the start day plus 3.
     */
    fun getDateAt(viewX: Float): Calendar? {
        if (viewX < horizontalPadding || viewX > viewWidth - horizontalPadding) {
            return null
        }

        val areaWidth = viewWidth - horizontalPadding - horizontalPadding
        val columnIndex = (viewX - horizontalPadding) * 7 / areaWidth
        val calendar = Calendar.getInstance()
        // Before any updateWeek call there is no start day, so the offset is counted from the
        // current time.
        calendar.timeInMillis = mWeekStartDay?.timeInMillis ?: calendar.timeInMillis
        calendar.add(Calendar.DATE, columnIndex.toInt())
        return calendar
    }

}
