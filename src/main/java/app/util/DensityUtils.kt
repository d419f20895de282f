/*
 * Converts dp and sp sizes to pixels with the display metrics read on each call; at density 2.0,
 * dpToPx(8f) gives 16f.
 */
package app.util

import android.util.TypedValue
import app.core.AppConfig

object DensityUtils {
    private val metrics get() = AppConfig.context.resources.displayMetrics

    fun dpToPx(dp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)

    fun spToPx(sp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics)

    fun screenWidth(): Int = metrics.widthPixels
}
