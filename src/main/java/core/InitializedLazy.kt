package core

import java.io.Serializable

/**
 * An internal serialized representation of an initialized lazy.
 * @property value The initialized value.
 */
internal class InitializedLazy<out T>(override val value: T) : Lazy<T>, Serializable {
    /**
     * Prints the value as is; a null value gives "null".
     */
    override fun toString(): String  = "${value}"

    override fun isInitialized(): Boolean = true
}
