/*
 * T is the type that key() returns, chosen by each implementation.
 */
package stream

import java.io.InputStream

/**
 * A source of an image that can be opened more than once; key() is what the compress filter
 * looks at, and close() closes every stream opened from it.
 */
interface StreamSource<T> {
    fun open(): InputStream

    fun close()

    fun key(): T
}
