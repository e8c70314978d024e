/*
 * Hands out reusable slots from a growable array under the pool's monitor and counts how many are
 * taken. Freeing a slot resumes the continuations that the slot returns, but only after the lock
 * is released.
 */
package flow.channels

import kotlin.coroutines.resume

internal abstract class SlotPool<S : PoolSlot<in SlotPool<S>>> {
    private var _size = 0 // number of allocated (!free) slots
    private var slots: Array<S?>? = null // lazily initialized slots array
    private var nextIndex = 0 // where the search for a free slot starts

    protected abstract fun createSlot(): S

    protected abstract fun createSlotArray(size: Int): Array<S?>

    public fun allocate(): S = synchronized(this) {
        val slots = slots.let {
            if (it == null) {
                createSlotArray(2).also { allocatedSlots -> slots = allocatedSlots }
            } else if (_size >= it.size) {
                // Example: when both of two slots are taken, the array grows to four; the search
                // from nextIndex 0 fails on slots 0 and 1, creates slot 2, and nextIndex becomes
                // 3.
                it.copyOf(2 * it.size).also { slots = it }
            } else it
        }
        var index = nextIndex
        var slot: S
        while (true) {
            slot = slots[index] ?: createSlot().also { slots[index] = it }
            index++
            if (index >= slots.size) index = 0
            if (slot.tryAllocate(this)) break // breaks when found a free slot
        }
        nextIndex = index
        _size++
        slot
    }

    public fun freeCont(slot: S) {
        synchronized(this) {
            _size--
            if (_size == 0) nextIndex = 0
            slot.freeLocked(this)
        }.forEach { it?.resume(Unit) }
    }
}
