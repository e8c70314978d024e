/*
 * Removes the callback from the bus listener set kept under TicketFetchEvent's class name; when no
 * set exists, nothing happens.
 */
package com.fenreto.feature.support.support

import app.ticket.TicketFetchEvent
import app.download.EventBus as EventBusHelper

private class ListenerUnregistrar(
    val callback: (TicketFetchEvent) -> Unit
) : Runnable {
    override fun run() {
        val eventType = TicketFetchEvent::class.java.name
        val map = EventBusHelper.listeners
        val listeners = map.get(eventType)
        if (listeners != null) {
            listeners.remove(callback)
        }
    }

}
