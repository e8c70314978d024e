/*
 * Generic single-method callback for taps on list items.
 */
package app.core

/** Receives a tap on an item of a list; kind tells which part of the row was tapped. */
interface ClickCallbackListener<T> {
    fun onClick(kind: Int, item: T)
}
