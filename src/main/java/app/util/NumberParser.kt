package app.util

/**
 * Number parsing that gives a default instead of throwing.
 */
object NumberParser {
    /**
     * Spaces are trimmed, so " 12 " gives 12. "1.5" or a value past Int range gives defValue.
     */
    fun parseInt(text: String?, defValue: Int = 0): Int = text?.trim()?.toIntOrNull() ?: defValue

    fun parseDouble(text: String?, defValue: Double = 0.0): Double = text?.trim()?.toDoubleOrNull() ?: defValue
}
