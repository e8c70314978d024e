/*
 * Posted to the main thread, this hands a non-null payload to each registered ListRefreshEvent
 * listener; a null payload throws.
 */
package support.ui

import app.download.EventBus as EventBusHelper
import app.ticket.ListRefreshEvent

class EventDispatchRunnable(private val payload: Any?) : Runnable {
    override fun run() {
        val nonNullPayload = requireNotNull(payload)
        (EventBusHelper.listeners[ListRefreshEvent::class.java.name] as LinkedHashSet<(Any) -> Unit>?)?.forEach { it(nonNullPayload) }
    }
}
