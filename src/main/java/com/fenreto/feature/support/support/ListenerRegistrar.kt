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
        val eventType = TicketFetchEvent::class.java.name
        val map = EventBusHelper.listeners
        var listeners = map.get(eventType)
        if (listeners == null) {
            listeners = LinkedHashSet()
        }
        var cache: LinkedHashSet<(TicketFetchEvent) -> Unit> = listeners
        // a new, still empty set has to be stored before it is filled
        if (cache.isEmpty()) {
            map.put(eventType, cache)
        }
        var cachedEventCallbacks = cache
        cachedEventCallbacks.add(callback)
    }
}
