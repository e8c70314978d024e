package com.fenreto.feature.support.support

import app.ticket.TicketFetchEvent
import app.download.EventBus as EventBusHelper

/**
 * Adds the callback to the set kept under TicketFetchEvent's class name. The set keeps
 * registration order and holds the same callback instance once.
 */
private class ListenerRegistrar(
    val callback: (TicketFetchEvent) -> Unit
) : Runnable {
    override fun run() {
        // subscribe keeps the set under TicketFetchEvent's class name, creating it when missing.
        EventBusHelper.subscribe(TicketFetchEvent::class.java, callback)
    }
}
