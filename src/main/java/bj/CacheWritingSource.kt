/*
 * Passes the bytes of a response body through to the caller while copying each chunk into a cache
 * sink. Reaching the end of the stream closes the sink and completes the entry. A read error, or
 * an early close that cannot drain the rest, aborts it instead. The done flag lets only one of
 * these outcomes happen.
 */
package bj

import okhttp3.internal.cache.CacheRequest
import okhttp3.internal.discard
import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.Source
import okio.Timeout
import java.io.IOException
import java.util.concurrent.TimeUnit

class CacheWritingSource(
    private val source: BufferedSource,
    private val cacheRequest: CacheRequest,
    private val cacheSink: BufferedSink
) : Source {
    private var done = false

    override fun read(sink: Buffer, byteCount: Long): Long {
        val bytesRead: Long
        try {
            bytesRead = source.read(sink, byteCount)
        } catch (e: IOException) {
            if (!done) {
                done = true
                cacheRequest.abort()
            }
            throw e
        }

        if (bytesRead == -1L) {
            if (!done) {
                done = true
                cacheSink.close() // The cache response is complete!
            }
            return -1
        }

        // The newly read bytes sit at the tail of sink, so the copy starts at its size minus
        // bytesRead.
        sink.copyTo(
            cacheSink.buffer, sink.size - bytesRead, bytesRead)
        cacheSink.emitCompleteSegments()
        return bytesRead
    }

    override fun timeout(): Timeout {
        return source.timeout()
    }

    @Throws(IOException::class)
    override fun close() {
        // This tries to read the rest within 100 ms so the entry can still complete. discard reads
        // through this source, which sets done when it reaches the end.
        if (!done && !discard(
                100, TimeUnit.MILLISECONDS)) {
            done = true
            cacheRequest.abort()
        }
        source.close()
    }
}
