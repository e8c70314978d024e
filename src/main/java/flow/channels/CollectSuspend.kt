/*
 * Collects a ChannelFlow by running its producer in a separate coroutine that sends into a
 * channel, while the calling coroutine receives from that channel and emits each element to the
 * collector. The kind of channel follows capacity and onBufferOverflow, and coroutineScope waits
 * for the producer to finish.
 */
package flow.channels

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.ArrayChannel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ConflatedChannel
import kotlinx.coroutines.channels.LinkedListChannel
import kotlinx.coroutines.channels.ProducerCoroutine
import kotlinx.coroutines.channels.RendezvousChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.newCoroutineContext

internal suspend fun <T> ChannelFlow<T>.collectSuspend(collector: FlowCollector<T>) = coroutineScope {
    // -3 (no channel required) is produced with the default buffer (-2)
    val produceCapacity = if (capacity == -3) -2 else capacity
    // Example: capacity 1 with DROP_OLDEST gives a conflated channel, capacity 5 with DROP_LATEST
    // gives an array of 5, and the default buffer with any drop policy gives an array of 1.
    val channel: Channel<T> = when (produceCapacity) {
        -2 -> ArrayChannel(
            if (onBufferOverflow == BufferOverflow.SUSPEND) Channel.CHANNEL_DEFAULT_CAPACITY else 1,
            onBufferOverflow,
            null
        )
        -1 -> {
            require(onBufferOverflow == BufferOverflow.SUSPEND) {
                "CONFLATED capacity cannot be used with non-default onBufferOverflow"
            }
            ConflatedChannel(null)
        }
        0 -> if (onBufferOverflow == BufferOverflow.SUSPEND) RendezvousChannel(null) else ArrayChannel(1, onBufferOverflow, null)
        Int.MAX_VALUE -> LinkedListChannel(null)
        else -> if (produceCapacity == 1 && onBufferOverflow == BufferOverflow.DROP_OLDEST) {
            ConflatedChannel(null)
        } else {
            ArrayChannel(produceCapacity, onBufferOverflow, null)
        }
    }
    val coroutine = ProducerCoroutine(newCoroutineContext(context), channel)
    // ATOMIC start means the producer still runs collectTo even if the scope is cancelled before
    // it begins.
    coroutine.start(CoroutineStart.ATOMIC, coroutine) { collectTo(this) }
    collector.emitAll(coroutine)
}
