/*
 * Minimal flow contract: collect suspends while it feeds values to the given collector.
 */
package flow

interface Flow2<T> {
    suspend fun collect(collector :FlowCollector<T>)
}
