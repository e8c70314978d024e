/*
 * Passes upstream elements to the collector unchanged and adds only the context, buffering and
 * overflow handling inherited from ChannelFlowOperator; create rebuilds it over the same upstream
 * with new settings.
 */
package flow.channels

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChannelFlowTransform<T>(
    flow: Flow<T>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = -3, // no channel required by default
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : ChannelFlowOperator<T, T>(flow, context, capacity, onBufferOverflow) {

    /**
     * Reuses the original upstream rather than wrapping this flow, so changing settings adds no
     * extra layer.
     */
    override fun create(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): ChannelFlow<T> =
        ChannelFlowTransform(upstream, context, capacity, onBufferOverflow)

    override suspend fun intercept(downstream: FlowCollector<T>) {
        upstream.collect(downstream)
    }
}
