/*
 * Computes a value on first read under a lock, caches it and then drops the initializer. Later
 * reads skip the lock by checking a volatile field against a sentinel.
 */
package e

import java.io.Serializable

@Suppress("UNCHECKED_CAST")
internal class SynchronizedLazyImpl<out T>(initializer: () -> T, lock: Any? = null) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    @Volatile private var _value: Any? = UninitializedValue

    /**
     * Without a caller-supplied lock, the instance itself is the monitor.
     */
    private val lock = lock ?: this

    override val value: T
        get() {
            val _v1 = _value
            if (_v1 !== UninitializedValue) {
                return _v1 as T
            }

            return kotlin.synchronized(lock) {
                // This recheck makes a thread that lost the race return the stored value, so the
                // initializer runs only once.
                val _v2 = _value
                if (_v2 !== UninitializedValue) {
                    _v2 as T
                } else {
                    val typedValue = initializer!!()
                    _value = typedValue
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== UninitializedValue

    override fun toString(): String = if (_value !== UninitializedValue) value.toString() else "Lazy value not initialized yet."

    /**
     * Serialization stores the computed value, forcing initialization if it has not happened yet.
     */
    private fun writeReplace(): Any = InitializedLazyImpl(value)
}
