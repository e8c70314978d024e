/*
 * Provides synchronized lazy initialization: a volatile field holds a sentinel until the
 * initializer runs, then caches its result.
 */
package core

import java.io.Serializable

internal class Lazy2<T>(initializer: () -> T) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    @Volatile private var _value: Any? = UninitializedValue

    private val lock = this

    override val value: T
        get() {
            val _v1 = _value
            if (_v1 !== UninitializedValue) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(lock) {
                // Rechecked under the lock so two racing threads never both run the initializer;
                // if it throws, the sentinel stays and a later read retries.
                val _v2 = _value
                if (_v2 !== UninitializedValue) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    val typedValue = initializer!!()
                    _value = typedValue
                    initializer = null
                    typedValue
                }
            }
        }

    
    /**
     * Serialization forces the value and writes it as an InitializedLazy.
     */
    private fun writeReplace(): Any = InitializedLazy(value)

    override fun isInitialized(): Boolean = _value !== UninitializedValue

    override fun toString(): String = if (isInitialized()) "${value}" else "Lazy value not initialized yet."
}

internal object UninitializedValue
