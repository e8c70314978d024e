/*
 * Maps a one-based state to its zero-based index: 3 gives 2, 0 gives -1.
 */
package app.core

/**
 * States are stored one-based (1 = first); ordinal gives the zero-based index.
 */
object EnumUtils {
    @JvmStatic
    fun ordinal(state: Int): Int = state - 1
}
