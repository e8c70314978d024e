/*
 * Collects upstream into the collector through CloseableUtil.catchImpl, which returns a Throwable
 * or null. On a Throwable, action runs with the collector as receiver, so it can emit fallback
 * values.
 */
package flow

import common.CloseableUtil

internal class CatchingFlow<T>(
    private val upstream: Flow2<T>,
    private val action: suspend FlowCollector<T>.(cause: Throwable) -> Unit
) : Flow2<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        val fromDownstream = CloseableUtil.catchImpl(upstream, collector)
        if (fromDownstream != null) action(collector, fromDownstream)
    }
}
