/*
 * Holds one shared zero-length array of nullable Unit continuations.
 */
package flow.channels

import kotlin.coroutines.Continuation

internal object PoolConstants {
    @JvmField
    val EMPTY_CONT_ARRAY = arrayOfNulls<Continuation<Unit>?>(0)
}
