/*
 * Names three thread-safety modes for lazily initialized values.
 */
package e

public enum class LazyThreadSafetyMode {
    SYNCHRONIZED,
    PUBLICATION,
    NONE,
}
