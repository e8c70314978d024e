package collection

/**
 * Returns an iterator over the elements of this object.
 */
public operator fun <T> IndexedCollection<T>.iterator(): kotlin.collections.Iterator<T> = object : kotlin.collections.Iterator<T> {
  var index = 0
  override fun hasNext(): Boolean = index < size

  override fun next(): T {
    // Reads the current index, then advances it for the next call.
    return this@iterator[index++]
  }
}
