/*
 * Walks an array from front to back, one element per next call.
 */
package bi

import java.util.NoSuchElementException

/**
 * An iterator wrapper over a Java [Array].
 */
class ArrayIterator<T>(val array: Array<T>) : Iterator<T> {
    private var index = 0

    override fun hasNext(): Boolean = index < array.size

    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // index++ already ran before the access threw, so it is undone to leave the iterator
            // at the end.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
