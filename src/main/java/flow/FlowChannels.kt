package flow

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.cancelConsumed

/**
 * Emits all elements from the given channel.
 */
suspend fun <T> FlowCollector<T>.emitAll(
    channel: ReceiveChannel<T>, consume : Boolean) {
    // an aborted collector is rejected before anything is received
    if (this is AbortedCollector) {
        throw NullPointerException()
    }
    var cause: Throwable? = null
    try {
        while (true) {
            val result = channel.receiveCatching()
            if (result.isClosed) {
                // A close with a cause rethrows it; a normal close just ends the loop.
                result.exceptionOrNull()?.let { throw it }
                break
            }
            emit(result.getOrThrow())
        }
    } catch (e: Throwable) {
        cause = e
        throw e
    } finally {
        // With consume, the channel is cancelled on exit with the caught cause, or with none after
        // a normal close.
        if (consume) channel.cancelConsumed(cause)
    }
}
