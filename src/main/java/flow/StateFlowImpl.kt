/*
 * Wraps another StateFlow: value and collect forward to the delegate. fuse hands this flow, with
 * the requested context, capacity and overflow policy, to FlowFusion.
 */
package flow

import flow.channels.FusableChannelFlow
import ji.w0_2
import kotlinx.coroutines.channels.BufferOverflow
import kotlin.coroutines.CoroutineContext

class StateFlowImpl<T>(
    private val delegate: StateFlow<out T>,
    job: w0_2?
) : StateFlow<T>, Flow2<T>, FusableChannelFlow<T> {

    override fun fuse(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): Flow2<T> {
        return FlowFusion.fuse(this, context, capacity, onBufferOverflow)
    }

    override suspend fun collect(collector: FlowCollector<T>) {
        delegate.collect(collector)
    }

    override val value: T
        get() = delegate.value
}
