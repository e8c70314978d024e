/*
 * Runnable that delivers one ListRefreshEvent to each listener registered under that event's class
 * name, so delivery can be posted to another thread.
 */
package support.ui

import app.ticket.ListRefreshEvent
import app.download.EventBus as EventBusHelper

class MessageEventTask(private val event: ListRefreshEvent) : Runnable {
    override fun run() {
        EventBusHelper.listeners[ListRefreshEvent::class.java.name]?.forEach {
            (it as (ListRefreshEvent) -> Unit).invoke(event)
        }
    }
}
