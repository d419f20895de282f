/*
 * Draws a five-row vertical wheel that picks an integer between minValue and maxValue, showing
 * each value as two digits or, when a list is set, as the name of the item at value - minValue.
 * Touches arrive through onInterceptTouchEvent and onTouchEvent. They either move the rows
 * directly through scrollBy or start a fling or snap Scroller that computeScroll drains into
 * scrollBy frame by frame. scrollBy steps the selection whenever the offset passes itemGap, and
 * changeValue stores the value, notifies the listener and rebuilds the rows for onDraw. onLayout
 * must run first, since it derives the row geometry.
 */
package com.zalnevan.calendar.common.picker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.InputType
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.Scroller
import android.widget.TextView
import app.calendar.event.EventItem
import app.util.DensityUtils
import app.util.NumberParser
import com.zalnevan.calendar.R.styleable
import com.qb.ad.sdk.R
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Generic over the item type so the value listener and currentValue hand back list items. The
 * inflated child TextView supplies the text size and typeface for the painted rows and is laid out
 * at the centre.
 */
class KiiSectionPicker<T : EventItem> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.KiiSectionPickerStyle
) : LinearLayout(context, attrs) {
    
    companion object {
        @JvmStatic
        fun formatTwoDigits(number: Int): String {
            // Pads to at least two digits with the default locale, so 5 gives "05" and 123 stays
            // "123". It builds the row text and the comparison text whenever no list is set.
            return String.format(Locale.getDefault(), "%02d", number)
        }
    }
    
    
    interface OnValueChangedListener<T : EventItem> {
        fun onValueChanged(picker: KiiSectionPicker<T>, oldValue: T, newValue: T)
    }
    
    interface OnScrollListener<T : EventItem> {
        fun onScrollStateChanged(picker: KiiSectionPicker<T>, scrollState: Int)

        companion object {
            // Scroll states passed to onScrollStateChanged; setScrollState reports a state only
            // when it differs from the previous one, so repeated idle calls stay silent.
            const val SCROLL_STATE_IDLE = 0
            const val SCROLL_STATE_TOUCH_SCROLL = 1
            const val SCROLL_STATE_FLING = 2
        }
    }
    
    
    /**
     * A bound of -1 means no bound. Otherwise an exact spec passes through, AT_MOST becomes
     * EXACTLY at the smaller of the offered size and the bound (AT_MOST 300 with bound 200 gives
     * EXACTLY 200), and UNSPECIFIED becomes EXACTLY at the bound. onMeasure applies it to maxWidth
     * and maxHeight.
     */
    fun adjustMeasureSpec(measureSpec: Int, boundsSize: Int): Int {
        if (boundsSize == -1) {
            return measureSpec
        }
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        return when (mode) {
            MeasureSpec.EXACTLY -> measureSpec
            MeasureSpec.AT_MOST -> MeasureSpec.makeMeasureSpec(
                min(
                    size,
                    boundsSize
                ), MeasureSpec.EXACTLY
            )
            
            MeasureSpec.UNSPECIFIED -> MeasureSpec.makeMeasureSpec(
                boundsSize,
                MeasureSpec.EXACTLY
            )
            
            else -> throw IllegalArgumentException(
                "Unknown measure mode: $mode"
            )
        }
    }
    
    private var onValueChangedListener: OnValueChangedListener<T>? = null
    
    
    private var onScrollListener: OnScrollListener<T>? = null
    
    fun setOnScrollListener(onScrollListener: OnScrollListener<T>) {
        this.onScrollListener = onScrollListener
    }
    
    fun setOnValueChangedListener(onValueChangedListener: OnValueChangedListener<T>) {
        this.onValueChangedListener = onValueChangedListener
    }
    
    
    /**
     * Y of the first row's text baseline. onDraw steps down one itemHeight per row from here, so
     * the centre row sits at scrollOffset + 2 * itemHeight, and scrollBy keeps it near
     * baseScrollY.
     */
    private var scrollOffset = 0f
    
    
    /**
     * Last scroller Y that computeScroll turned into a scrollBy. Zero means a scroller has just
     * started and its startY is taken as the previous position, so every fling, snap and step
     * resets it to zero first.
     */
    private var lastScrollY = 0
    
    
    private lateinit var inputView: TextView
    
    

    
    /**
     * Read from ViewConfiguration in init; maxFlingVelocity is an eighth of the system maximum and
     * caps the velocity that onTouchEvent hands to the fling.
     */
    private var touchSlop = 0
    private var minFlingVelocity = 0
    private var maxFlingVelocity = 0
    
    
    /**
     * Values on the five rows from top to bottom; slot 2 is the selected row, the one scrollBy and
     * the tap logic treat as the centre.
     */
    private val visibleIndices = IntArray(5)
    
    
    /**
     * selectedPaint only measures text in updateWidth; every row is drawn with otherPaint, scaled
     * up near the selector.
     */
    private lateinit var selectedPaint: Paint
    private lateinit var otherPaint: Paint
    
    // 分隔线
    private var dividerDrawable: Drawable? = null
    private var dividerHeight = 0
    
    // 最小值
    private var minValue = 0
    
    /**
     * Rejects a negative minimum only after the equality check, then pulls value up to the new
     * minimum by writing the field directly, so no value listener runs. Wrapping, rows, text cache
     * and width are recomputed afterwards because each depends on the range.
     */
    fun setMinValue(minValue: Int) {
        if (this.minValue == minValue) return
        require(minValue >= 0) { "minValue must be >= 0" }
        this.minValue = minValue
        if (minValue > value) {
            value = minValue
        }
        updateWrapping()
        refreshVisibleValues()
        hasTextChanged()
        updateWidth()
        invalidate()
    }
    // 最大值
    private var maxValue = 0
    
    /**
     * Mirror of setMinValue: value drops to the new maximum without notifying, and the same
     * recomputation follows.
     */
    fun setMaxValue(maxValue: Int) {
        if (this.maxValue == maxValue) return
        require(maxValue >= 0) { "maxValue must be >= 0" }
        this.maxValue = maxValue
        if (maxValue < value) {
            value = maxValue
        }
        updateWrapping()
        refreshVisibleValues()
        hasTextChanged()
        updateWidth()
        invalidate()
    }
    // 数据源
    private var displayedValues: List<T>? = null
    
    fun getDisplayedValues(): List<T>? {
        return displayedValues
    }
    
    fun setDisplayedValues(newDisplayedValues: List<T>) {
        // The identity check skips work only for the same list instance; an equal but distinct
        // list still rebuilds the rows and the automatic width.
        if (displayedValues === newDisplayedValues) return
        displayedValues = newDisplayedValues
        if (displayedValues != null) {
            
            // With a list the input takes free text, which setValue(String) matches against item
            // names.
            inputView.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        } else {
            
            inputView.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        }
        hasTextChanged()
        refreshVisibleValues()
        updateWidth()
    }
    // 选中值
    private var value = 0

    /**
     * Size bounds from attributes, -1 meaning unset; autoWidth lets updateWidth replace maxWidth
     * with the width of the widest text.
     */
    private var minHeight = 0
    private var maxHeight = 0
    private var minWidth = 0
    private var maxWidth = 0
    private var autoWidth = false
    
    
    /**
     * Space between two rows' text, derived in onLayout; scrollBy moves to the next row once the
     * offset leaves baseScrollY by more than this.
     */
    private var itemGap = 0
    
    
    /**
     * Band around the centre row where the two dividers are drawn and at whose middle the text
     * scale peaks.
     */
    private var selectorTop = 0
    private var selectorBottom = 0
    
    
    private var itemHeight = 0
    
    
    /**
     * Rest value of scrollOffset, with the centre row on the input baseline; set in onLayout.
     * Before that it holds the smallest positive float, not a negative one.
     */
    private var baseScrollY = Float.MIN_VALUE
    
    
    /**
     * Row text keyed by value, filled lazily by cacheText and cleared whenever the visible rows
     * are rebuilt.
     */
    private val textCache = SparseArray<String>()
    
    
    val currentValue: T?
        get() {
            // The item sits at value - minValue; null when no list is set or that offset falls
            // outside it, for example value 12 with minValue 10 and a list of two items.
            val index = value - minValue
            return if (displayedValues == null || index < 0 || index >= displayedValues!!.size) null else displayedValues!![index]
        }
    
    
    /**
     * Only a request: updateWrapping decides whether the wheel really wraps.
     */
    private var wrapSelectorWheel = true
    
    fun setWrapSelectorWheel(wrapSelectorWheel: Boolean) {
        this.wrapSelectorWheel = wrapSelectorWheel
        updateWrapping()
    }
    
    
    /**
     * flingScroller runs flings and the 300 ms steps of scrollToAdjacent; snapScroller runs the
     * 800 ms settle of animateToCenter. computeScroll drains the fling scroller first.
     */
    private lateinit var flingScroller: Scroller
    private lateinit var snapScroller: Scroller
    
    
    private var textSize = 0f
    private var otherTextSize = 0f
    
    
    init {
        
        // Fallbacks when the style omits them: a 2 dp divider and a 48 dp item height.
        val defaultDividerHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics
        ).toInt()
        val defaultMinHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 48f, resources.displayMetrics
        ).toInt()
        
        
        // 自定义属性
        val attributes = context.obtainStyledAttributes(
            attrs,
            styleable.KiiSectionPicker,
            defStyle,
            0
        )
        
        // 分隔线
        val dividerDrawable = attributes.getDrawable(styleable.KiiSectionPicker_kspSelectionDivider)
        // The drawable gets this view as callback and the view's current drawable state, so a
        // stateful divider draws in that state.
        if (dividerDrawable != null) {
            dividerDrawable.callback = this
            if (dividerDrawable.isStateful) {
                dividerDrawable.state = drawableState
            }
            this.dividerDrawable = dividerDrawable
        }
        // 分隔线高度
        dividerHeight = attributes.getDimensionPixelSize(
            styleable.KiiSectionPicker_kspSelectionDividerHeight,
            defaultDividerHeight
        )
        // 格子最小高度
        attributes.getDimensionPixelSize(
            styleable.KiiSectionPicker_kspItemMinHeight,
            defaultMinHeight
        )
        
        // 最小高度
        minHeight = attributes.getDimensionPixelSize(styleable.KiiSectionPicker_kspMinHeight, -1)
        // 最大高度
        maxHeight = attributes.getDimensionPixelSize(styleable.KiiSectionPicker_kspMaxHeight, -1)
        // -1 means the attribute is absent, so the order check applies only when both bounds are
        // given.
        if (minHeight != -1 && maxHeight != -1 && minHeight > maxHeight) {
            throw IllegalArgumentException("minHeight > maxHeight")
        }
        
        // 最小宽度
        minWidth = attributes.getDimensionPixelSize(styleable.KiiSectionPicker_kspMinWidth, -1)
        // 最大宽度
        maxWidth = attributes.getDimensionPixelSize(styleable.KiiSectionPicker_kspMaxWidth, -1)
        if (minWidth != -1 && maxWidth != -1 && minWidth > maxWidth) {
            throw IllegalArgumentException("minWidth > maxWidth")
        }
        // Without a maximum width the picker sizes itself from its text through updateWidth.
        autoWidth = maxWidth == -1
        
        attributes.recycle()
        
        // 启用 onDraw 绘制
        setWillNotDraw(false)
        
        // 加载子布局
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Attaches the layout holding the centre TextView; findViewById below depends on it.
        inflater.inflate(R.layout.kii_section_picker, this, true)
        
        inputView = findViewById<TextView>(R.id.kii_section_picker_input)!!
        
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
        minFlingVelocity = configuration.scaledMinimumFlingVelocity
        // The eighth is applied once here, so every later fling speed is capped at this lower
        // value.
        maxFlingVelocity = configuration.scaledMaximumFlingVelocity / 8
        
        // The input text size becomes the full row size at the selector; otherTextSize is the size
        // of rows away from it, and onDraw scales between the two.
        textSize = inputView.textSize
        otherTextSize = context.resources.getDimension(R.dimen.kii_input_other_text_size)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = textSize
        paint.typeface = inputView.typeface
        val colors = inputView.textColors
        // Input text colour for the enabled state, white when it has none; both paints share it,
        // though onDraw sets its own colour before drawing.
        val color = colors.getColorForState(View.ENABLED_STATE_SET, Color.WHITE)
        paint.color = color
        selectedPaint = paint
        
        val otherP = Paint()
        otherP.isAntiAlias = true
        otherP.textAlign = Paint.Align.CENTER
        otherP.textSize = otherTextSize
        otherP.typeface = inputView.typeface
        otherP.color = color
        otherPaint = otherP
        
        // The third argument turns on flywheel, so a fling started while one is running adds to
        // its speed; the snap scroller decelerates with factor 2.5.
        flingScroller = Scroller(context, null, true)
        snapScroller = Scroller(context, DecelerateInterpolator(2.5f))
        
        hasTextChanged()
        
        // Raises an automatic accessibility setting to important so accessibility services report
        // the picker.
        if (importantForAccessibility == IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        }
    }
    
    
    private var scrollState = 0
    
    private fun setScrollState(state: Int) {
        if (scrollState == state) {
            return
        }
        scrollState = state
        if (onScrollListener != null) {
            onScrollListener!!.onScrollStateChanged(this, state)
        }
    }
    
    /**
     * Runs each frame while invalidated. It feeds the change in currY since the previous frame
     * into scrollBy, using the snap scroller only once the fling scroller is done.
     */
    override fun computeScroll() {
        var scroller = flingScroller
        if (scroller.isFinished) {
            scroller = snapScroller
            if (scroller.isFinished) {
                return
            }
        }
        scroller.computeScrollOffset()
        val currentScrollerY = scroller.currY
        // A freshly started scroller: its start becomes the previous position so the first step is
        // not measured from zero; for an upward fling that start is Int.MAX_VALUE.
        if (lastScrollY == 0) {
            lastScrollY = scroller.startY
        }
        scrollBy(0, currentScrollerY - lastScrollY)
        lastScrollY = currentScrollerY
        if (scroller.isFinished) {
            // End of a fling or step: snap to the nearest row, or only compare the text when
            // already aligned; either way the state returns to idle.
            if (scroller === flingScroller) {
                if (!animateToCenter()) {
                    hasTextChanged()
                }
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE)
            } else {
                // End of a snap; skipped while the finger is dragging again.
                if (scrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hasTextChanged()
                }
            }
        } else {
            // Keeps asking for frames until the running scroller finishes.
            invalidate()
        }
    }
    
    /**
     * Scrollbar extent is the full view height, and the offset is the row offset truncated to
     * whole pixels.
     */
    override fun computeVerticalScrollExtent(): Int {
        return height
    }
    
    override fun computeVerticalScrollOffset(): Int {
        return scrollOffset.toInt()
    }
    
    override fun computeVerticalScrollRange(): Int {
        // One itemHeight per value for the scrollbar: 60 values at 80 px give 4800.
        return (maxValue - minValue + 1) * itemHeight
    }
    
    
    private var wrapping = false
    
    private fun updateWrapping() {
        // Wraps only when asked to and the range spans at least five steps, that is more values
        // than rows: 0..5 wraps, 0..4 does not, so no value ever shows on two rows.
        wrapping = maxValue - minValue >= visibleIndices.size
                && wrapSelectorWheel
    }
    
    fun getValue(): Int {
        return value
    }
    
    override fun onDraw(canvas: Canvas) {
        val centerX = (right - left) / 2f
        var y = scrollOffset
        val indices = visibleIndices
        // Vertical middle of the selector band, the y at which the text scale peaks.
        val selectedIndex = (selectorBottom - selectorTop) / 2f + selectorTop
        otherPaint.textSize = otherTextSize
        // Colour is reset on every frame, so the colour taken from the input text in init does not
        // reach the drawn rows.
        otherPaint.color = Color.parseColor("#555555")
        for (index in indices) {
            val distance = abs(selectedIndex - y)
            var scale = 1f
            // Rows within one itemHeight of that middle grow linearly: with sizes 30 and 20 the
            // scale is 1 + 10 / 30 = 1.33 at the middle and 1.17 half a row away; rows further
            // away keep scale 1.
            if (distance <= itemHeight) {
                val rate = (itemHeight - distance) / itemHeight
                scale += ((textSize - otherTextSize) / textSize) * rate
            }
            // The translation keeps the scale centred on the view's middle rather than the canvas
            // origin; save and restore stop each row's transform from leaking into the next.
            canvas.save()
            canvas.translate(
                width * (1 - scale) / 2,
                height * (1 - scale) / 2
            )
            canvas.scale(scale, scale)
            val scrollText = textCache[index]
            canvas.drawText(scrollText, centerX, y, otherPaint)
            y += itemHeight.toFloat()
            canvas.restore()
        }
        val drawable = dividerDrawable
        if (drawable != null) {
            // The top divider starts at selectorTop and the bottom one ends at selectorBottom,
            // each dividerHeight tall and spanning x from 0 to right.
            drawable.setBounds(0, selectorTop, right, (selectorTop + dividerHeight))
            drawable.draw(canvas)
            drawable.setBounds(0, selectorBottom - dividerHeight, right, selectorBottom)
            drawable.draw(canvas)
        }
    }
    
    private var downY = 0f
    private var downTime: Long = 0
    
    /**
     * Claims every gesture at its down event. It hides the centre TextView so the painted rows
     * show, records the start point and time for tap detection, keeps the parent from intercepting
     * and halts any scrolling. Returning true routes the rest of the gesture to onTouchEvent.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (MotionEvent.ACTION_DOWN != event.actionMasked) {
            return false
        }
        inputView.visibility = INVISIBLE
        downY = event.y
        lastY = downY
        downTime = event.eventTime
        clickPending = false
        parent.requestDisallowInterceptTouchEvent(true)
        if (!flingScroller.isFinished) {
            // Aborted rather than force-finished, so the distance the fling had left is dropped.
            flingScroller.abortAnimation()
            snapScroller.forceFinished(true)
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE)
        } else if (!snapScroller.isFinished) {
            flingScroller.forceFinished(true)
            snapScroller.forceFinished(true)
        }
        return true
    }
    
    
    
    private var lastY = 0f
    private var velocityTracker: VelocityTracker? = null
    private var clickPending = false
    
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return false
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker!!.addMovement(event)
        when (event.actionMasked) {
            // 手指抬起，可能惯性滑动
            MotionEvent.ACTION_UP -> {
                val tracker = velocityTracker!!
                // Pixels per second, capped at maxFlingVelocity.
                tracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                val velocity = tracker.yVelocity.toInt()
                if (abs(velocity) > minFlingVelocity) {
                    // 发生惯性滑动
                    lastScrollY = 0
                    // Positive velocity (finger moving down) flings upward from 0, while negative
                    // starts at Int.MAX_VALUE and runs down. That keeps currY inside
                    // 0..Int.MAX_VALUE in both cases, and computeScroll's differences carry the
                    // sign into scrollBy.
                    if (velocity > 0) {
                        flingScroller.fling(
                            0,  // startX
                            0,  // startY
                            0,  // velocityX
                            velocity,  // velocityY
                            0,  // minX
                            0,  // maxX
                            0,  // minY
                            Int.MAX_VALUE
                        ) // maxY
                    } else {
                        flingScroller.fling(
                            0,  // startX
                            Int.MAX_VALUE,  // startY
                            0,  // velocityX
                            velocity,  // velocityY
                            0,  // minX
                            0,  // maxX
                            0,  // minY
                            Int.MAX_VALUE
                        ) // maxY
                    }
                    invalidate()
                    setScrollState(OnScrollListener.SCROLL_STATE_FLING)
                } else {
                    // 无惯性滑动
                    val y = event.y.toInt()
                    val moveDistance = abs(y - downY).toInt()
                    val pressDuration = event.eventTime - downTime
                    // A tap stays within the touch slop and ends before the tap timeout.
                    if (moveDistance <= touchSlop && pressDuration < ViewConfiguration.getTapTimeout()) {
                        if (clickPending) {
                            // 点击
                            clickPending = false
                            performClick()
                        } else {
                            // 点击任一位置
                            val selectorIndexOffset = (y / itemHeight) - 2
                            if (selectorIndexOffset > 0) {
                                // 点击中心下方条目
                                scrollToAdjacent(true)
                            } else if (selectorIndexOffset < 0) {
                                // 点击中心上方条目
                                scrollToAdjacent(false)
                            } else {
                                // A tap on the centre row settles a wheel stopped between rows.
                                animateToCenter()
                            }
                        }
                    } else {
                        // 滑动
                        animateToCenter()
                    }
                    // Idle is reported at once, even though a step or snap animation may just have
                    // started.
                    setScrollState(OnScrollListener.SCROLL_STATE_IDLE)
                }
                velocityTracker!!.recycle()
                velocityTracker = null
            }
            
            MotionEvent.ACTION_MOVE -> {
                val moveY = event.y
                // Drag scrolling starts only once the finger is more than the touch slop from
                // downY; the move that crosses it switches state without scrolling, and later
                // moves scroll by their distance from the previous move.
                if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    scrollBy(0, (moveY - lastY).toInt())
                    invalidate()
                } else if (abs(moveY - downY).toInt() > touchSlop) {
                    setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                }
                lastY = moveY
            }
            MotionEvent.ACTION_CANCEL -> {
                // Cancel settles to the nearest row and ends the gesture like a slow release.
                animateToCenter()
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE)
                velocityTracker!!.recycle()
                velocityTracker = null
            }
        }
        
        return true
    }
    
    
    /**
     * Starts an 800 ms snap to the nearest rest position and reports whether one was needed. A gap
     * beyond half a row goes to the neighbouring row instead: with itemHeight 80, delta 50 becomes
     * -30 and -50 becomes 30, while 30 stays 30.
     */
    private fun animateToCenter(): Boolean {
        val delta = (baseScrollY - scrollOffset).toInt()
        if (delta != 0) {
            lastScrollY = 0
            val absDelta = abs(delta)
            val finalDelta = if (absDelta > itemHeight / 2) {
                delta + (if (delta > 0) -itemHeight else itemHeight)
            } else {
                delta
            }
            snapScroller.startScroll(
                0,  // startX
                0,  // startY
                0,  // dx
                finalDelta,  // dy
                800
            ) // duration
            invalidate()
            return true
        }
        return false
    }
    
    /**
     * Stops a scroller at once and, when the landing point is off a row, jumps by its remaining
     * distance finalY - currY plus a correction onto the nearest row, rounded as in
     * animateToCenter. It returns false for null or an already aligned target, and then scrolls
     * nothing, so scrollToAdjacent tries the snap scroller too.
     */
    private fun settleScroller(scroller: Scroller?): Boolean {
        if (scroller == null) return false
        // 立即结束滚动并对齐到条目
        scroller.forceFinished(true)
        val excessive = scroller.finalY - scroller.currY
        // The modulo leaves the landing point's place within one row; offset 130 with itemHeight
        // 80 gives 50.
        val scrollTo = (scrollOffset + excessive) % itemHeight
        val targetDelta = (baseScrollY - scrollTo).toInt()
        if (targetDelta != 0) {
            val absDelta = abs(targetDelta)
            val correctDelta = if (absDelta > itemHeight / 2) {
                targetDelta + (if (targetDelta > 0) -itemHeight else itemHeight)
            } else {
                targetDelta
            }
            
            scrollBy(0, excessive + correctDelta)
            return true
        }
        return false
    }
    
    
    /**
     * Consumes vertical movement only; x is ignored and the view's own scroll position never
     * changes. Positive y moves rows down toward smaller values, negative y toward larger ones.
     */
    override fun scrollBy(x: Int, y: Int) {
        val indices = visibleIndices
        // Without wrapping the ends are hard stops: at minValue a downward move, and at maxValue
        // an upward one, is dropped and the offset pinned to rest.
        if (!wrapping && y > 0 && indices[2] <= minValue) {
            scrollOffset = baseScrollY
            return
        }
        if (!wrapping && y < 0 && indices[2] >= maxValue) {
            scrollOffset = baseScrollY
            return
        }
        scrollOffset += y.toFloat()
        // Each time the offset leaves rest by more than itemGap it moves back one row and the
        // selection steps by one, with the listener notified. With itemGap 50 and itemHeight 80,
        // rest + 60 becomes rest - 20 and the previous value is selected.
        while (scrollOffset - baseScrollY > itemGap) {
            scrollOffset -= itemHeight.toFloat()
            decrementIndex()
            changeValue(indices[2], true)
            // Reaching an end without wrapping pins the offset to rest, which also ends the loop.
            if (!wrapping && indices[2] <= minValue) {
                scrollOffset = baseScrollY
            }
        }
        while (scrollOffset - baseScrollY < -itemGap) {
            scrollOffset += itemHeight.toFloat()
            incrementIndex()
            changeValue(indices[2], true)
            if (!wrapping && indices[2] >= maxValue) {
                scrollOffset = baseScrollY
            }
        }
    }
    
    
    /**
     * Rebuilds the rows from value alone, from value - 2 to value + 2, wrapped when wrapping.
     * Value 0 in 0..59 gives 58, 59, 0, 1, 2; without wrapping -2 and -1 stay and get empty text.
     */
    private fun refreshVisibleValues() {
        textCache.clear()
        val indices = visibleIndices
        val current = value
        for (i in indices.indices) {
            indices[i] = current + (i - 2)
            if (wrapping) {
                indices[i] = wrapIndex(indices[i])
            }
            cacheText(indices[i])
        }
    }
    
    
    /**
     * Shifts rows down one slot and fills the top with the value before the old top, wrapping from
     * below minValue to maxValue.
     */
    private fun decrementIndex() {
        val indices = visibleIndices
        if (indices != null) {
            for (i in indices.size - 1 downTo 1) {
                indices[i] = indices[i - 1]
            }
            var next = indices[1] - 1
            if (wrapping && next < minValue) {
                next = maxValue
            }
            indices[0] = next
            cacheText(next)
        }
    }
    
    /**
     * Shifts rows up one slot and fills the bottom with the value after the old bottom, wrapping
     * from past maxValue to minValue.
     */
    private fun incrementIndex() {
        val indices = visibleIndices
        if (indices != null) {
            for (i in indices.indices) {
                if (i + 1 == indices.size) {
                    continue
                }
                indices[i] = indices[i + 1]
            }
            var next = indices[indices.size - 2] + 1
            if (wrapping && next > maxValue) {
                next = minValue
            }
            indices[indices.size - 1] = next
            cacheText(next)
        }
    }
    
    /**
     * Always centres the input TextView; only on a size change does it derive the row geometry
     * from the height.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val measuredWidth = measuredWidth
        val measuredHeight = measuredHeight
        
        val inputText = inputView
        // 居中显示
        val textMeasuredWidth = inputText.measuredWidth
        val textMeasuredHeight = inputText.measuredHeight
        val inputTextLeft = (measuredWidth - textMeasuredWidth) / 2
        val inputTextTop = (measuredHeight - textMeasuredHeight) / 2
        
        val inputTextRight = inputTextLeft + textMeasuredWidth
        val inputTextBottom = inputTextTop + textMeasuredHeight
        inputText.layout(inputTextLeft, inputTextTop, inputTextRight, inputTextBottom)
        
        if (changed) {
            refreshVisibleValues()
            // Spreads the height over five rows: height 400 and textSize 30 give (400 - 150) / 5 +
            // 0.5 = 50.5, truncated to itemGap 50, so itemHeight is 80.
            itemGap = ((bottom - top - visibleIndices.size * textSize) / visibleIndices.size + 0.5f).toInt()
            itemHeight = (textSize + itemGap).toInt()
            
            // 让中间条目与输入框文字基线对齐
            val inputTextBaseLine = inputText.baseline + inputText.top
            // The first row sits two rows above the input baseline less 2 dp, so the centre row's
            // text lands on the input text's baseline; this becomes the rest position.
            scrollOffset =
                inputTextBaseLine - DensityUtils.dpToPx(2f) - itemHeight * 2.toFloat()
            baseScrollY = scrollOffset
            hasTextChanged()
            
            // 滚动条渐变
            isVerticalFadingEdgeEnabled = true
            // The fade spans from each edge to the centre text: (400 - 30) / 2 = 185 px in that
            // example.
            setFadingEdgeLength(((bottom - top - textSize) / 2).toInt())
            
            // The selector band is the middle fifth of the height in integer arithmetic: height
            // 400 gives 160 - dividerHeight down to 240.
            selectorTop = height / 5 * 2 - dividerHeight
            selectorBottom = height / 5 * 3
        }
    }
    
    /**
     * First caps width and height at the maxima through adjustMeasureSpec, then raises each
     * measured size to its minimum, resolved against the original spec so an exact parent size
     * still wins.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = adjustMeasureSpec(widthMeasureSpec, maxWidth)
        val height = adjustMeasureSpec(heightMeasureSpec, maxHeight)
        super.onMeasure(width, height)
        
        val mMinWidth = minWidth
        val measuredWidth = if (mMinWidth != -1) {
            val desiredWidth = max(mMinWidth, super.getMeasuredWidth())
            resolveSizeAndState(desiredWidth, widthMeasureSpec, 0)
        } else {
            super.getMeasuredWidth()
        }
        
        val mMinHeight = minHeight
        val measuredHeight = if (mMinHeight != -1) {
            val desiredHeight = max(mMinHeight, super.getMeasuredHeight())
            resolveSizeAndState(desiredHeight, heightMeasureSpec, 0)
        } else {
            super.getMeasuredHeight()
        }
        setMeasuredDimension(measuredWidth, measuredHeight)
    }
    
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Keeps the child's enabled state in step; onTouchEvent ignores touches while disabled.
        inputView.setEnabled(enabled)
    }
    
    
    /**
     * Without a list the text goes to NumberParser.parseInt with minValue as its second argument.
     * With a list the text is lower-cased with the default locale and the first item whose
     * lower-cased name contains it is selected: "ma" against January, March, May selects March at
     * minValue + 1. Null or empty text, or no match, falls through to the numeric parse.
     */
    fun setValue(text: String?) {
        if (displayedValues == null) {
            val value: Int = NumberParser.parseInt(text, minValue)
            setValue(value)
        } else {
            val length = displayedValues!!.size
            var targetValue = text
            val locale = Locale.getDefault()
            for (i in 0 until length) {
                if (targetValue != null) {
                    targetValue = targetValue.lowercase(locale)
                }
                if (targetValue.isNullOrEmpty()) {
                    continue
                }
                val item = displayedValues!![i].name.lowercase(locale)
                if (item.contains(targetValue)) {
                    setValue(minValue + i)
                    return
                }
            }
            val value = NumberParser.parseInt(text, minValue)
            setValue(value)
        }
        
    }
    
    
    /**
     * Reports whether the selected value's text is non-empty and differs from what the input
     * TextView shows; it only reads state. With a list it indexes value - minValue, so value must
     * lie within the list.
     */
    private fun hasTextChanged(): Boolean {
        val valueText: String = if (displayedValues == null) {
            formatTwoDigits(value)
        } else {
            displayedValues!![value - minValue].name
        }
        if (!TextUtils.isEmpty(valueText) && valueText != inputView.text.toString()) {
            return true
        }
        return false
    }
    
    /**
     * Caches an input text for the pickers.
     *
     * @param index The index of the text to cache.
     */
    private fun cacheText(index: Int) {
        // Text is built once per value until the cache is cleared.
        if (textCache[index] != null) {
            return
        }
        // Values outside minValue..maxValue appear only at the non-wrapping ends and cache empty
        // text, so those rows stay blank.
        val selectedText = if (minValue > index || index > maxValue) "" else {
            if (displayedValues == null) formatTwoDigits(index) else {
                displayedValues!![index - minValue].name
            }
        }
        textCache.put(index, selectedText)
    }
    
    
    private fun updateWidth() {
        // Only with autoWidth: derives maxWidth from the widest text plus the input padding, and
        // onMeasure then uses it as the width cap.
        if (autoWidth) {
            var maxTextWidth = 0
            if (displayedValues == null) {
                var maxDigitWidth = 0f
                for (i in 0..9) {
                    val digitWidth = selectedPaint.measureText(i.toString())
                    if (digitWidth > maxDigitWidth) {
                        maxDigitWidth = digitWidth
                    }
                }
                var numDigits = 0
                // Counts the digits of maxValue. With 59 that gives 2, so the width is twice the
                // widest of "0".."9". A maxValue of 0 gives zero digits, and only the input
                // padding remains.
                var current = maxValue
                while (current > 0) {
                    numDigits++
                    current /= 10
                }
                maxTextWidth = (numDigits * maxDigitWidth).toInt()
            } else {
                for (input in displayedValues!!) {
                    val textWidth = selectedPaint.measureText(input.name)
                    if (textWidth > maxTextWidth) {
                        maxTextWidth = textWidth.toInt()
                    }
                }
            }
            val newWidth = maxTextWidth + inputView.paddingLeft + inputView.paddingRight
            // The result never goes below minWidth; with minWidth -1 any positive width is taken
            // as is.
            if (maxWidth != newWidth) {
                if (newWidth > minWidth) {
                    maxWidth = newWidth
                } else {
                    maxWidth = minWidth
                }
                invalidate()
            }
        }
    }
    
    /**
     * @return The wrapped index `selectorIndex` value.
     */
    private fun wrapIndex(selectorIndex: Int): Int {
        // Maps a value that ran past either end back into [minValue, maxValue], counting in steps of
        // the value count. With 0..59, 60 becomes 0 + (0 % 60) = 0, 119 becomes 59 and -1 becomes
        // 59 - (0 % 60) = 59. Only called while wrapping is on, and wrapping needs
        // maxValue - minValue >= 5, so the modulus never divides by zero.
        return if (selectorIndex > maxValue) {
            minValue + (selectorIndex - maxValue - 1) % (maxValue - minValue + 1)
        } else if (selectorIndex < minValue) {
            maxValue - (minValue - selectorIndex - 1) % (maxValue - minValue + 1)
        } else {
            selectorIndex
        }
    }
    
    /**
     * Sets the current value of this picker to the given `index`,
     * and optionally notifies the value change listener.
     *
     * @param index     The current value index.
     * @param notifyChange True to notify the change listeners.
     */
    private fun changeValue(index: Int, notifyChange: Boolean) {
        // An index equal to the current value returns before anything else, including the row
        // rebuild.
        if (value == index) {
            return
        }
        // Wrap around the values if we go past the start or end
        val current = if (wrapping) {
            wrapIndex(index)
        } else {
            // Without wrapping the index is clamped, so 65 in 0..59 becomes 59.
            max(index, minValue).coerceAtMost(maxValue)
        }
        val previous = value
        value = current
        hasTextChanged()
        // The listener runs only when a list is set, and receives the items at the old and new
        // offsets from minValue. Its exceptions are printed and swallowed, so the rows still
        // refresh.
        if (notifyChange && onValueChangedListener != null && displayedValues != null) {
            try {
                onValueChangedListener!!.onValueChanged(
                    this,
                    displayedValues!![previous - minValue],
                    displayedValues!![value - minValue]
                )
            } catch (tr: Exception) {
                tr.printStackTrace()
            }
        }
        // Rebuilds the rows from the new value, replacing whatever the index shifts in scrollBy
        // left behind.
        refreshVisibleValues()
        invalidate()
    }
    
    /**
     * Sets the current value of this picker.
     *
     * @param current The current value.
     */
    fun setValue(current: Int) {
        // Goes through changeValue without notifying, so an out-of-range value is wrapped or
        // clamped the same way.
        changeValue(current, false)
    }
    
    
    /**
     * Steps one row to the next (larger) or previous value. Any running scroller is first settled
     * onto a row. Then a 300 ms scroll of one itemHeight runs on the fling scroller, upward for
     * the next value, so computeScroll snaps and reports idle when it ends.
     */
    private fun scrollToAdjacent(isGoneNext: Boolean) {
        inputView.visibility = INVISIBLE
        if (!settleScroller(flingScroller)) {
            settleScroller(snapScroller)
        }
        lastScrollY = 0
        if (isGoneNext) {
            flingScroller.startScroll(0, 0, 0, -itemHeight, 300)
        } else {
            flingScroller.startScroll(0, 0, 0, itemHeight, 300)
        }
        invalidate()
    }
    
}
