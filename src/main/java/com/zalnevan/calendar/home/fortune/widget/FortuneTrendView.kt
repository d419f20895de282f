/*
 * Draws a horizontally scrollable chart of daily scores. setTrendDate turns dated scores into
 * labelled points spread over a band three rows tall, builds a polyline path and requests a
 * redraw; onDraw paints labels, four dashed grid lines, the path, and each score beside a dot.
 * Touch handling claims each gesture on DOWN, passes mostly vertical drags to the parent, scrolls
 * with horizontal drags, and on release starts a fling that computeScroll replays frame by frame,
 * or clicks for a short, still tap. Every scroll passes through the clamped scrollTo override.
 */
package com.zalnevan.calendar.home.fortune.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Scroller
import app.calendar.date.CalendarUtils
import app.fortune.network.FortuneData
import app.util.DensityUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 运势趋势图
 */
class FortuneTrendView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * One chart entry: the text shown under its column and the score that sets its height.
     */
    class TrendPoint {
        var label: String? = null
        var score: Int = 0
    }

    private val circlePaint: Paint
    private val linePaint: Paint
    private val gridPaint: Paint
    private val labelPaint: Paint

    /**
     * Base stroke unit: the path is twice this wide, grid lines are half of it, and each dot's
     * radius is three times it.
     */
    private val lineStrokeWidth: Float = DensityUtils.dpToPx(1f)
    private val circleRadius: Float

    /**
     * 每列宽度
     */
    private var columnWidth = DensityUtils.screenWidth() / 6f
    /**
     * Vertical gap between grid lines; three gaps make the band that the scores are spread across.
     */
    private var rowSpacing = DensityUtils.dpToPx(40f)
    // 整个区间的高度
    private var viewHeight = DensityUtils.dpToPx(170f)
    /**
     * Pixels per score point, set in setTrendDate from the score range; it stays 0 until a list
     * with differing scores arrives, which puts every point on the top grid line.
     */
    private var valueScale = 0f
    private val labelTextSize = DensityUtils.spToPx(14f)
    private var labelBaseline = 0f
    /**
     * Scores above this have their number drawn below the dot instead of above it.
     */
    private var highlightThreshold = 0
    private val axisColor = Color.parseColor("#444444")
    private val horizontalPadding = DensityUtils.dpToPx(15f)
    /**
     * Y of the top grid line, where the highest score sits.
     */
    private var topOffset = DensityUtils.dpToPx(15f)

    /**
     * 所有脉络数据点
     */
    private lateinit var items: ArrayList<TrendPoint>
    /**
     * 所有脉络数据点坐标
     */
    private var points: Array<FloatArray>? = null
    /**
     * Rebuilt by each setTrendDate and drawn in onDraw.
     */
    private val trendPath = Path()

    private val dateFormat = SimpleDateFormat("MM-dd", Locale.getDefault())

    /**
     * 是否已交由父布局处理竖直滑动
     */
    private var intercepted: Boolean = false

    //------------- common -------------
    private var downX: Float = 0.0f
    private var downY: Float = 0.0f
    private var lastTouchX = 0f

    private var touchSlop: Int = 0
    private var minFlingVelocity = 0
    private var maxFlingVelocity = 0
    /**
     * Fling speed is capped at a quarter of the system maximum, computed in init.
     */
    private val maxFlingDivisor = 4
    private var velocityTracker: VelocityTracker? = null
    private var downTime: Long = 0L
    // 滚动动画
    private lateinit var flingScroller: Scroller
    private lateinit var adjustScroller: Scroller

    init {
        //初始化画笔
        circlePaint = Paint().apply {
            isFakeBoldText = false
            isAntiAlias = true
            color = Color.parseColor("#ff7049")
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        }


        // 初始化折线画笔
        linePaint = Paint()
        linePaint.isAntiAlias = true
        linePaint.color = Color.parseColor("#99ff7049")
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = lineStrokeWidth * 2
        // 虚线网格画笔
        gridPaint = Paint()
        gridPaint.isAntiAlias = true
        gridPaint.color = Color.parseColor("#DDDDDD")
        gridPaint.style = Paint.Style.STROKE
        gridPaint.strokeWidth = lineStrokeWidth/2f
        // Dash and gap are each one stroke unit long.
        gridPaint.pathEffect = DashPathEffect(FloatArray(2){lineStrokeWidth},0f)

        labelPaint = Paint().apply {
            isFakeBoldText = false
            isAntiAlias = true
            color = axisColor
            textSize = labelTextSize
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        }
        circleRadius = DensityUtils.dpToPx(8f)
        items = ArrayList()
        // A ViewGroup skips onDraw unless this flag is cleared, and all of this view's content
        // comes from onDraw.
        setWillNotDraw(false)

        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
        minFlingVelocity = configuration.scaledMinimumFlingVelocity
        maxFlingVelocity = configuration.scaledMaximumFlingVelocity / maxFlingDivisor
        flingScroller = Scroller(context)
        adjustScroller = Scroller(context)
        // Centers the label text in a 35dp band at the bottom of the view: from viewHeight, it
        // moves up by half the band's spare space and then by the descent.
        labelBaseline = viewHeight - (DensityUtils.dpToPx(35f) - (labelPaint.descent() - labelPaint.ascent())) / 2 - labelPaint.descent()
    }


    /**
     * Total width of all columns; scrollTo uses it as the right edge of the scroll range.
     */
    private fun getContentWidth(): Float {
        return if (items.isEmpty()) 0f else columnWidth * items.size
    }

    /**
     * Out-of-range indices give 0 instead of throwing, so callers may pass any position.
     */
    fun getScore(value: Int): Int {
        if (value < 0 || value >= items.size) {
            return 0
        }
        return items[value].score
    }

    /**
     * The view has no children to place; everything it shows is drawn.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}

    /**
     * A null or empty list returns before anything is cleared, so the previous chart stays on
     * screen.
     */
    fun setTrendDate(list: List<FortuneData.DailyScore>?) {
        if (list == null || list.isEmpty()) {
            return
        }

        items.clear()
        var maxScore = Integer.MIN_VALUE
        var minScore = Integer.MAX_VALUE
        val today = Calendar.getInstance()
        for (p in list) {
            val point = TrendPoint()

            var dateText = p.calendar
            val startOfDay = CalendarUtils.startOfDay(today.timeInMillis)

            val calendar = CalendarUtils.startOfDay(dateText.timeInMillis)
            // 相差天数
            // Rounded, so a day shortened or lengthened by a daylight-saving switch still counts once.
            val dayOffset = Math.round((calendar.timeInMillis - startOfDay.timeInMillis) / 86400000.0)

            // Offsets 0, 1 and 2 from today get fixed words; any other offset, past days included,
            // shows the date as month-day.
            point.label = when (dayOffset) {
                0L -> "今天"
                1L -> "明天"
                2L -> "后天"
                else -> dateFormat.format(p.calendar.time)
            }
            point.score = p.score
            minScore = Math.min(point.score, minScore)
            maxScore = Math.max(p.score, maxScore)
            items.add(point)
        }
        // Example: scores from 60 to 90 give variable 30, so valueScale is 3 * rowSpacing / 30 per
        // point and highlightThreshold is 90 - 30 / 3 = 80. If every score is equal, variable is 0
        // and the scale and threshold from earlier calls stay in force.
        val variable = maxScore - minScore
        if (variable > 0) {
            // 3 * 40
            var height = 3 * rowSpacing
            valueScale = height / variable
            highlightThreshold = maxScore - variable / 3
        }

        // 计算坐标
        val pointCount = items.size
        // Each row holds the x and then the y of one point, in pixels.
        points = Array(pointCount) {
            FloatArray(2)
        }
        for (i in 0 until pointCount) {
            val score = getScore(i)
            // x is the column center, so point i sits at columnWidth * (i + 0.5), the same x that
            // onDraw uses for its label.
            points!![i][0] = (columnWidth / 2) + i * columnWidth
            // The highest score lands on topOffset and the lowest on topOffset + 3 * rowSpacing,
            // the fourth grid line; in the 60 to 90 example, a score of 70 sits two thirds of the
            // way down.
            points!![i][1] = topOffset + valueScale * (maxScore - score)
        }
        // 贝塞尔曲线
        val centerPoint = Array(pointCount) {
            FloatArray(2)
        }

        val controlPoint = Array(2 * pointCount) {
            FloatArray(2)
        }

        for (i in 0 until pointCount - 1) {
            // 计算中心点
            centerPoint[i][0] = (points!![i][0] + points!![i + 1][0]) / 2
            centerPoint[i][1] = (points!![i][1] + points!![i + 1][1]) / 2
        }
        // 计算控制点
        val ratio = 0.5f
        for (i in 0 until pointCount - 2) {
            controlPoint[i * 2][0] = points!![i + 1][0] - (centerPoint[i + 1][0] - centerPoint[i][0]) * ratio
            controlPoint[i * 2][1] = points!![i + 1][1] - (centerPoint[i + 1][1] - centerPoint[i][1]) * ratio
            controlPoint[i * 2 + 1][0] = points!![i + 1][0] + (centerPoint[i + 1][0] - centerPoint[i][0]) * (1 - ratio)
            controlPoint[i * 2 + 1][1] = points!![i + 1][1] + (centerPoint[i + 1][1] - centerPoint[i][1]) * (1 - ratio)
        }

        // The drawn line joins consecutive points with straight segments.
        trendPath.reset()
        trendPath.moveTo(points!![0][0], points!![0][1])
        for (point in 1 until pointCount) {
            trendPath.lineTo(points!![point][0], points!![point][1])
        }
        // postInvalidate lets this method be called off the UI thread as well.
        postInvalidate()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width follows the parent's spec size whatever its mode; height is always the fixed
        // viewHeight.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), this.viewHeight.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        canvas ?: return

        // label
        items.indices.forEach {
            // Labels share the point x positions, so each label sits under its dot.
            val x = (it * columnWidth) + columnWidth / 2
            val text = items[it].label
            if (!text.isNullOrEmpty()) {
                canvas.drawText(text, x, labelBaseline, labelPaint)
            }
        }


        var gridLine = topOffset


        // grid
        (0 until 4).forEach {
            // Four dashed lines, one rowSpacing apart, span the content width minus
            // horizontalPadding at each end, so they scroll along with the points.
            canvas.drawLine(horizontalPadding, gridLine, (columnWidth * items.size) - horizontalPadding, gridLine, gridPaint)
            gridLine += rowSpacing
        }





        // 绘制曲线
        // 绘制路径
        canvas.drawPath(trendPath, linePaint)
        // 绘制圆点
        points?.also {points ->
            val size = points.size
            (0 until size).forEach { pos ->
                val v = getScore(pos)

                var point = points[pos][1]
                // High scores sit near the top edge, so their number goes 2 * circleRadius below
                // the dot; other scores go circleRadius above it, which keeps the text inside the
                // view.
                point = if (v > highlightThreshold) {
                    point + circleRadius * 2
                } else {
                    point - circleRadius
                }
                canvas.drawText(v.toString(), points[pos][0], point, labelPaint)
                canvas.drawCircle(points[pos][0], points[pos][1], lineStrokeWidth * 3, circlePaint)
            }

        }


    }

    /**
     * Every DOWN is claimed by returning true, and the parent is told not to intercept, so the
     * whole gesture reaches onTouchEvent unless a later vertical move releases it.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                intercepted = false
                downX = ev.x
                lastTouchX = downX
                downY = ev.y
                downTime = ev.eventTime
                tapPending = false
                parent.requestDisallowInterceptTouchEvent(true)

                // A DOWN that stops a running fling returns here with tapPending still false, so
                // that touch only halts the motion and cannot click.
                if (!flingScroller.isFinished) {
                    flingScroller.forceFinished(true)
                    adjustScroller.forceFinished(true)
                    setScrollState(SCROLL_STATE_IDLE)
                    return true
                } else if (!adjustScroller.isFinished) {
                    flingScroller.forceFinished(true)
                    adjustScroller.forceFinished(true)
                }
                // A touch that stopped no fling may end as a tap.
                tapPending = true
                return true
            }
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches are ignored while the view is disabled.
        if (!isEnabled) {
            return false
        }
        // Once a vertical drag has been handed off, the rest of the gesture gets the default
        // handling; intercepted is reset on the next DOWN.
        if (intercepted) {
            return super.onTouchEvent(event)
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker?.addMovement(event)

        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val x = event.x
                val y = event.y

                // Until dragging starts, movement is measured from the DOWN point. A vertical move
                // past touchSlop that is at least as large as the horizontal one goes to the
                // parent, and a horizontal move past touchSlop starts dragging. The move that
                // starts dragging does not scroll.
                if (scrollState != SCROLL_STATE_DRAGGING) {
                    val dx = Math.abs(x - downX).toInt()
                    val dy = Math.abs(y - downY).toInt()
                    if (dy > touchSlop && dy >= dx) {
                        // 允许父组件拦截
                        parent.requestDisallowInterceptTouchEvent(false)
                        intercepted = true
                        // 交由默认触摸处理
                        return super.onTouchEvent(event)
                    }

                    if (dx > touchSlop) {
                        // 开始滑动
                        setScrollState(SCROLL_STATE_DRAGGING)
                    }
                } else {
                    // While dragging, each move scrolls by the change since the last event: moving
                    // the finger 20px right lowers scrollX by 20, so the content follows the
                    // finger. scrollBy ends in the clamped scrollTo.
                    val dx = (x - lastTouchX).toInt()
                    scrollBy(-dx, 0)
                    invalidate()
                }
                lastTouchX = x

            }
            MotionEvent.ACTION_UP -> {
                // 处理滑动信息
                val velocityTracker = this.velocityTracker
                // Velocity is in pixels per second, capped at maxFlingVelocity.
                velocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                val xVelocity = velocityTracker?.xVelocity?.toInt() ?: 0
                if (Math.abs(xVelocity) > minFlingVelocity) {
                    // lastFlingX is cleared so that computeScroll takes its first delta from the
                    // scroller's start position.
                    lastFlingX = 0
                    // A rightward fling starts at 0 and a leftward one at Integer.MAX_VALUE, which
                    // gives each room to move inside the 0..MAX_VALUE range; computeScroll only
                    // uses the change in currX, not its value.
                    if (xVelocity > 0) {
                        // 向右快速滑动
                        flingScroller.fling(0, 0, xVelocity, 0, 0, Integer.MAX_VALUE, 0, 0)
                    } else {
                        // 向左快速滑动
                        flingScroller.fling(Integer.MAX_VALUE, 0, xVelocity, 0, 0, Integer.MAX_VALUE, 0, 0)
                    }
                    invalidate()
                    setScrollState(SCROLL_STATE_SETTLING)
                } else {
                    // Slow release: a click needs the finger within touchSlop of the DOWN x and a
                    // press shorter than the tap timeout.
                    val dx = Math.abs(event.x.toInt() - downX).toInt()
                    val at = event.eventTime - downTime
                    // A click is sent only when tapPending is set, by a DOWN that stopped no
                    // fling.
                    if (dx <= touchSlop && at < ViewConfiguration.getTapTimeout() && tapPending) {
                        tapPending = false
                        performClick()
                    }

                    setScrollState(SCROLL_STATE_IDLE)
                }
                // The tracker is recycled at UP, and at CANCEL below.
                velocityTracker?.recycle()
                // Clearing the field makes the next gesture obtain a fresh tracker.
                this.velocityTracker = null
            }
            MotionEvent.ACTION_CANCEL -> {
                setScrollState(SCROLL_STATE_IDLE)
                velocityTracker?.recycle()
                velocityTracker = null
            }
        }
        return true
    }

    /**
     * 抬起时是否执行点击
     */
    private var tapPending = false

    /**
     * Holds one of the SCROLL_STATE constants; DRAGGING switches ACTION_MOVE from slop checks to
     * scrolling.
     */
    private var scrollState = 0

    private var lastFlingX = 0

    /**
     * Stores the state only when it changes; nothing else here reacts to the change.
     */
    fun setScrollState(state: Int) {
        if (scrollState == state) {
            return
        }
        scrollState = state
    }

    companion object {
        private const val SCROLL_STATE_IDLE = 0
        private const val SCROLL_STATE_DRAGGING = 1
        private const val SCROLL_STATE_SETTLING = 2
    }


    /**
     * Called while drawing; it advances whichever scroller is still running, fling first, and
     * returns early when both have finished.
     */
    override fun computeScroll() {
        val scroller: Scroller =
                if (!flingScroller.isFinished) {
                    flingScroller
                } else if (!adjustScroller.isFinished) {
                    adjustScroller
                } else {
                    return
                }
        scroller.computeScrollOffset()
        val x = scroller.currX

        if (lastFlingX == 0) {
            lastFlingX = scroller.startX
        }
        // Scrolls by lastFlingX - currX, against the scroller's movement: as a rightward fling's
        // currX grows by 300, scrollX drops by 300, just as a 300px rightward drag would do.
        scrollBy(-x + lastFlingX, 0)
        lastFlingX = x
        // A finished fling returns the state to idle; an unfinished scroller invalidates, so
        // computeScroll runs again on the next frame.
        if (scroller.isFinished) {
            if (scroller === flingScroller) {
                setScrollState(SCROLL_STATE_IDLE)
            }
        } else {
            invalidate()
        }
    }

    /**
     * Clamps every scroll, including scrollBy and fling steps, to the range 0..contentWidth -
     * width.
     */
    override fun scrollTo(x: Int, y: Int) {
        val minScroll = 0
        val width = width
        val maxScroll = getContentWidth().toInt() - width
        var scrollX = x
        // Content narrower than the view makes maxScroll negative and pins the scroll at 0; for
        // example, 10 columns of 108px in a 648px-wide view give a maxScroll of 432.
        if (scrollX < minScroll || maxScroll < 0) {
            scrollX = 0
        } else if (scrollX > maxScroll) {
            scrollX = maxScroll
        }
        super.scrollTo(scrollX, y)
    }
}
