package bi

import java.util.Arrays

fun Collection<*>.collectionToArray(): Array<Any?> {
    // size is only a hint. The loop trusts the iterator, which may yield fewer or more elements.
    val size = size
    if (size == 0) return EMPTY

    val it = iterator()
    if (!it.hasNext()) return EMPTY

    var result = arrayOfNulls<Any>(size)
    var index = 0
    while (true) {
        result[index++] = it.next()
        if (index >= result.size) {
            if (!it.hasNext()) return result
            // Grow by half; on overflow fall back to the largest allowed size
            var newSize = index * 3 + 1 ushr 1
            if (newSize <= index) {
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = Arrays.copyOf(result, newSize)
        } else {
            // The iterator ended early, so the array is trimmed to the elements actually read.
            if (!it.hasNext()) return Arrays.copyOf(result, index)
        }
    }
}

// Fills [array] when it is large enough, else a new array of its component type; a null marks the end when room is left
fun <T> Collection<*>.collectionToArrayInto(array: Array<T>): Array<T> {
    val size = size
    if (size == 0) {
        @Suppress("UNCHECKED_CAST")
        if (array.size > 0) array[0] = null as T // terminating null
        return array
    }

    val it = iterator()
    if (!it.hasNext()) {
        @Suppress("UNCHECKED_CAST")
        if (array.size > 0) array[0] = null as T
        return array
    }

    @Suppress("UNCHECKED_CAST")
    var result: Array<T> = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<T>
    var index = 0
    while (true) {
        @Suppress("UNCHECKED_CAST")
        result[index++] = it.next() as T
        if (index >= result.size) {
            if (!it.hasNext()) return result
            // Grow by half; on overflow fall back to the largest allowed size
            var newSize = index * 3 + 1 ushr 1
            if (newSize <= index) {
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = Arrays.copyOf(result, newSize)
        } else {
            if (!it.hasNext()) {
                // Only the caller's array gets the null marker. A grown array is trimmed instead,
                // so no null is written.
                if (result === array) {
                    @Suppress("UNCHECKED_CAST")
                    array[index] = null as T // terminating null
                    return array
                } else {
                    return Arrays.copyOf(result, index)
                }
            }
        }
    }
}


/**
 * Every empty result shares this one instance.
 */
private val EMPTY: Array<Any?> = arrayOf()
