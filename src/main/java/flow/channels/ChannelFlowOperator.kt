package flow.channels

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.threadContextElements
import kotlinx.coroutines.withContextUndispatched

/**
 * Applies intercept to upstream and skips the intermediate channel where the context allows it.
 */
internal abstract class ChannelFlowOperator<S, T>(
    @JvmField
    protected val upstream: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    /**
     * The (suspending) transformation operation, so that
     * custom transformations can be applied over [upstream].
     */
    protected abstract suspend fun intercept(downstream: FlowCollector<T>)

    // upstream -> downstream
    override suspend fun collectTo(scope: ProducerScope<T>): Unit =
        intercept(SendingCollector(scope))

    /**
     * Capacity -3 allows the channel-free paths. Every other capacity, or a different dispatcher,
     * falls through to the channel-based super.collect.
     */
    override suspend fun collect(collector: FlowCollector<T>) {
        // -3: no channel is required for this flow
        if (capacity == -3) {
            val collectContext = coroutineContext
            // The flow's own context overrides matching elements of the collector's context.
            val newContext = collectContext + context // compute resulting collect context
            // #1: The fast path when flow context is the same
            if (newContext == collectContext) { // fast path without channel
                // An identical context lets intercept run directly in the caller's coroutine.
                return intercept(collector)
            }
            // #2: The fast path when flow context differs, but dispatcher stays the same
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                // A SendingCollector is used as is. Any other collector is wrapped with the
                // caller's original context before the context switch.
                val safeCollector = if (collector is SendingCollector) collector else OriginalContextCollector(collector, coroutineContext)
                // Only non-dispatcher elements differ, so the context is switched without a
                // dispatch.
                return withContextUndispatched(newContext, safeCollector, threadContextElements(newContext)) {
                    intercept(it)
                }
            }
        }
        // #3: General slow path
        super.collect(collector) // use default implementation with intermediate channel
    }

    /**
     * Shows the upstream followed by this flow's channel settings.
     */
    override fun toString(): String = "$upstream -> ${super.toString()}"
}
