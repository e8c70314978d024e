/*
 * Runs one flow collection and tells upstream failures apart from downstream ones. This lets a
 * catch-style operator handle only errors the source raised.
 */
package common

import flow.CatchingCollector
import flow.Flow2
import flow.FlowCollector
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref

object CloseableUtil {
    /**
     * Collects [upstream] into [collector] and returns what the upstream threw, or null when it
     * completed. An exception that came out of the collector's own emit (CatchingCollector records
     * it) and cancellation are rethrown, not returned.
     */
    suspend fun <T> catchImpl(upstream: Flow2<T>, collector: FlowCollector<T>): Throwable? {
        // A shared cell that CatchingCollector fills with whatever the wrapped collector threw,
        // read in the catch block below.
        val fromDownstream = Ref.ObjectRef<Throwable?>()
        try {
            @Suppress("UNCHECKED_CAST")
            upstream.collect(CatchingCollector(collector as FlowCollector<Any?>, fromDownstream))
        } catch (e: Throwable) {
            // Checked by identity, so only the very exception recorded from downstream is
            // rethrown. Cancellation is also rethrown so it keeps propagating.
            if (e === fromDownstream.element || e is CancellationException) throw e
            return e
        }
        return null
    }
}
