/*
 * Loads three typefaces from app assets once, on first access to CalendarFonts, reading
 * AppConfig.context at that moment.
 */
package app.font

import android.graphics.Typeface
import app.core.AppConfig

object CalendarFonts {
    @JvmField
    val weekNumberFont: Typeface = Typeface.createFromAsset(AppConfig.context.assets, "fonts/week_number_font.otf")
    @JvmField
    val huangDateFont: Typeface = Typeface.createFromAsset(AppConfig.context.assets, "fonts/huang_date_font.otf")
    @JvmField
    val huangOtherFont: Typeface = Typeface.createFromAsset(AppConfig.context.assets, "fonts/huang_other_font.ttf")
}
