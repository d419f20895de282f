package e

/**
 * Marks a lazy value that has not been computed yet.
 */
internal object UninitializedValue
