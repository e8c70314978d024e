/*
 * Callback taking a list position and a value.
 */
package jg

/** Receives a value chosen on the item at a list position. */
interface ValueCallback<in T> {
    fun onRefresh(position: Int, value: T)
}
