/*
 * Exposes Lazy2 as the public entry point for creating lazies.
 */
package core

object LazyFactory {
    fun <T> lazy(initializer: () -> T): Lazy<T> = Lazy2(initializer)
}
