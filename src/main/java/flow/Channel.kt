/*
 * A multicast flow that is also a collector, with a non-suspending offer that returns a Boolean.
 */
package flow

interface Channel<T> : MulticastFlow<T>, FlowCollector<T> {
    fun offer(element: T): Boolean
}
