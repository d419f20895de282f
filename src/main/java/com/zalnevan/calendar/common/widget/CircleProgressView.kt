/*
 * Draws a circular progress ring with three parts: a full track circle, a rounded arc that sweeps
 * clockwise from twelve o'clock in proportion to progress over maxProgress, and a centred text
 * label. The three-argument constructor reads the XML attributes and forces maxProgress to be
 * positive. It then copies colours, stroke width and text size into the three Paint objects once.
 * After construction only setProgress and setMaxProgress change state, and onDraw reads those
 * fields. onDraw rebuilds the arc rectangle on every pass from the measured size, so the ring fits
 * the shorter side of the view.
 */
package com.zalnevan.calendar.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.util.DensityUtils
import com.zalnevan.calendar.R

/**
 * 进度条，用于表示进度
 */
class CircleProgressView : View {
    /**
     * 进度值
     */
    private var progress: Int = 0

    // 轨道画笔
    private val trackPaint = Paint()

    // 进度画笔
    private val progressPaint = Paint()

    // 文字画笔
    private val textPaint = Paint()

    // xml配置信息
    // 宽度
    private var strokeWidth = DensityUtils.dpToPx(4F)
    // 进度颜色
    private var progressColor = Color.parseColor("#e8533d")
    // 轨道颜色
    private var trackColor = Color.parseColor("#eeeeee")
    // 进度最大值
    private var maxProgress = 100
    // 进度文案
    private var progressText: String? = null
    // 文字颜色
    private var textColor = Color.parseColor("#333333")
    // 文字大小
    private var textSize = DensityUtils.spToPx(18F)

    // 圆弧范围
    private val arcRect = RectF()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both shorter constructors chain here, so attribute parsing and paint setup happen in one
     * place. When attrs is null the field defaults stay and progressText stays null, so no label
     * is drawn until setProgress is called.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (attrs != null) {
            val type = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView, defStyleAttr, 0)
            if (type != null) {
                /*
                 * 进度值
                 */
                this.progress = type.getInt(R.styleable.CircleProgressView_cpvProgress, 0)

                /*
                 * 最大进度值，必须大于0
                 */
                this.maxProgress = type.getInt(R.styleable.CircleProgressView_cpvMaxProgress, 100)
                // With a zero or negative maximum, the sweep computed in onDraw would divide by
                // zero or turn negative, so the value falls back to 100.
                if (maxProgress <= 0) {
                    maxProgress = 100
                }

                this.trackColor = type.getColor(R.styleable.CircleProgressView_cpvTrackColor, trackColor)

                this.progressColor = type.getColor(R.styleable.CircleProgressView_cpvProgressColor, progressColor)

                this.strokeWidth = type.getDimension(R.styleable.CircleProgressView_cpvStrokeWidth, strokeWidth)

                // A missing cpvText becomes an empty string, which the block below replaces with
                // the progress number; for example, progress 35 with no text gives the label "35".
                this.progressText = type.getString(R.styleable.CircleProgressView_cpvText) ?: ""

                this.textSize = type.getDimension(R.styleable.CircleProgressView_cpvTextSize, textSize)

                this.textColor = type.getColor(R.styleable.CircleProgressView_cpvTextColor, textColor)

                // 自动填充配置，当前未使用
                type.getBoolean(R.styleable.CircleProgressView_cpvAutoFill, false)
                // 自动填充文字
                this.progressText = progressText.let {
                    if (!it.isNullOrEmpty()) {
                        it
                    } else {
                        "$progress"
                    }
                }
            }
            // Recycling hands the TypedArray back to the system, so it must not be read after this
            // line.
            type?.recycle()
        }

        // The paints are set up after attribute parsing so they pick up the XML values. Track and
        // arc share strokeWidth, so the two rings line up exactly.
        trackPaint.isAntiAlias = true
        trackPaint.strokeWidth = strokeWidth
        trackPaint.style = Paint.Style.STROKE
        trackPaint.color = trackColor

        progressPaint.isAntiAlias = true
        progressPaint.strokeWidth = strokeWidth
        progressPaint.style = Paint.Style.STROKE
        progressPaint.color = progressColor
        progressPaint.strokeCap = Paint.Cap.ROUND

        textPaint.isAntiAlias = true
        textPaint.textSize = textSize
        textPaint.color = textColor
        textPaint.textAlign = Paint.Align.CENTER
    }

    override fun onDraw(canvas: Canvas) {
        if (canvas != null) {
            // 圆心坐标
            val centerX = measuredWidth / 2F
            val centerY = measuredHeight / 2F

            // 取最短边，避免View非正方形导致的绘制失败
            val radius = Math.min(centerX, centerY) - strokeWidth / 2
            // 画轨道
            canvas.drawCircle(centerX, centerY, radius, trackPaint)

            // The arc rectangle is the circle's bounding square, so the progress arc lies exactly
            // over the track.
            arcRect.left = measuredWidth / 2F - radius
            arcRect.top = measuredHeight / 2F - radius
            arcRect.right = measuredWidth / 2F + radius
            arcRect.bottom = measuredHeight / 2F + radius

            // 画进度条
            // 角度=360*进度值/最大值,-90是为了从12点的角度开始
            val angle = 360F * progress / maxProgress
            // Example: progress 25 of 100 gives a sweep of 90 degrees, from twelve o'clock to
            // three o'clock. A sweep of 360 or more draws the full oval.
            canvas.drawArc(arcRect, -90F, angle, false, progressPaint)

            val text = progressText
            // 画文案
            if (!text.isNullOrEmpty()) {
                // ascent is negative and descent is positive, so their half-sum is the distance
                // from the baseline to the visual middle of the text; subtracting it centres the
                // glyphs on centerY.
                val baseLine = centerY - ((textPaint.ascent() + textPaint.descent()) / 2)

                canvas.drawText(text, centerX, baseLine, textPaint)
            }
        }
    }

    /**
     * Non-positive values are ignored, so the divisor in onDraw stays above zero. invalidate is
     * not called, so a new maximum shows only on the next redraw.
     */
    fun setMaxProgress(maxProgress: Int) {
        if (maxProgress > 0) {
            this.maxProgress = maxProgress
        }
    }

    /**
     * Replaces any XML text label with the plain number and requests a redraw. The value is not
     * clamped to maxProgress.
     */
    fun setProgress(progress: Int) {
        this.progress = progress
        // 刷新文案
        this.progressText = "$progress"
        invalidate()
    }
}
