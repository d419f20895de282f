package e

import java.io.Serializable

/**
 * A lazy value that is already computed; it is what a serialised lazy value becomes.
 */
internal class InitializedLazyImpl<out T>(override val value: T) : Lazy<T>, Serializable {
    /**
     * Always true: the value is given at construction.
     */
    override fun isInitialized(): Boolean = true

    /**
     * A null value gives "null".
     */
    override fun toString(): String = value.toString()
}
