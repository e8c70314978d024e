/*
 * Collects by running the flow's block against a SafeCollector bound to the caller's coroutine
 * context. The collector is released even on failure, and subclasses must be BlockFlow for the
 * cast to succeed.
 */
package flow

import flow.channels.SafeCollector
import kotlin.coroutines.coroutineContext

abstract class AbstractFlow<T> : Flow2<T> {

    final override suspend fun collect(collector: FlowCollector<T>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            // runs the flow's block against the safe collector
            (this as BlockFlow<T>).block(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }
}
