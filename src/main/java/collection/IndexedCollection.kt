/*
 * Random access by index plus a size, which is enough for index-based iteration.
 */
package collection

/**
 * Elements read by position, which the iterator in IndexedIterator.kt walks from 0 to size - 1.
 */
interface IndexedCollection<T> {
  val size: Int

  operator fun get(index: Int): T
}
