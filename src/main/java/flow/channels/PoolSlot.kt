package flow.channels

import kotlin.coroutines.Continuation

internal abstract class PoolSlot<F> {
    /**
     * Returns true when this slot was taken for [pool].
     */
    public abstract fun tryAllocate(pool: F): Boolean

    /**
     * Called with the pool locked. The caller resumes the returned continuations after unlocking.
     */
    public abstract fun freeLocked(pool: Any?): Array<Continuation<Unit>?>
}
