/*
 * Subclasses supply openStream, and open records each stream it returns. Both open and close lock
 * the source, so a close cannot interleave with an open.
 */
package stream

import java.io.InputStream

/**
 * Keeps the streams it opened, so close() closes all of them.
 */
abstract class BaseStreamSource<T> : StreamSource<T> {
    private val opened = ArrayList<InputStream>()

    abstract fun openStream(): InputStream

    @Synchronized
    override fun open(): InputStream = openStream().also { opened.add(it) }

    @Synchronized
    override fun close() {
        for (stream in opened) {
            // A stream that fails to close is ignored so that the rest still close.
            try {
                stream.close()
            } catch (e: Throwable) {
            }
        }
        opened.clear()
    }
}
