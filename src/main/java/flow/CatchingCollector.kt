package flow

import kotlin.jvm.internal.Ref

/**
 * Catching collector that stores any exception thrown by its [downstream] collector in
 * [exceptionHolder] and rethrows it.
 */
internal class CatchingCollector(
    private val downstream: FlowCollector<Any?>,
    private val exceptionHolder: Ref.ObjectRef<Throwable?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        try {
            downstream.emit(value)
        } catch (e: Throwable) {
            // Recorded before rethrowing so the holder of exceptionHolder can see that this
            // exception passed through emit.
            exceptionHolder.element = e
            throw e
        }
    }
}
