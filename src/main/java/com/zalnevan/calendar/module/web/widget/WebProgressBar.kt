/*
 * Draws a loading bar as one stretched image whose width is a share of this layout's width, in
 * proportion to a progress value from 0 to 100. setProgress clamps and stores the value, and
 * onLayout records the laid-out width and applies it again, so progress set before the first
 * layout still shows once the width is known.
 */
package com.zalnevan.calendar.module.web.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.qb.ad.sdk.R

/**
 * 网页加载进度条，进度图片的宽度随进度变化
 */
class WebProgressBar : RelativeLayout {

    private val maxProgress = 100F
    private val progressImage = ImageView(context)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        progressImage.scaleType = ImageView.ScaleType.FIT_XY
        val layoutParams = ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        this.addView(progressImage, layoutParams)
        progressImage.setImageResource(R.mipmap.browser_progress)
    }

    private var width = 0

    fun setProgress(progress: Float) {
        // Clamps into 0..100, so 150 becomes 100 and -5 becomes 0. Before the first layout, width
        // is 0 and only the value is stored.
        this.progress = Math.min(Math.max(progress, 0F), maxProgress)
        if (width > 0) {
            updateProgressWidth()
        }
    }

    private var progress = 0F

    fun getProgress(): Float {
        return progress
    }

    private fun updateProgressWidth() {
        val params: ViewGroup.LayoutParams? = progressImage.layoutParams
        if (null != params) {
            // At a width of 720 and progress 40 this gives 288 px.
            val progressWidth = (progress * width / maxProgress)
            params.width = progressWidth.toInt()
            progressImage.layoutParams = params
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        width = getWidth()
        updateProgressWidth()
    }
}
