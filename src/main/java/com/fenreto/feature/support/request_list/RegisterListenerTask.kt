/*
 * Runnable that adds the given listener to the shared listener set for ListRefreshEvent. If no set
 * is stored under that key, it creates a new linked set and stores it first. The activity posts it
 * to the main handler.
 */
package com.fenreto.feature.support.request_list

import app.ticket.ListRefreshEvent
import app.download.EventBus as EventBusHelper

internal class RegisterListenerTask(
    private val listener: (ListRefreshEvent) -> Unit
) : Runnable {
    override fun run() {
        val key = ListRefreshEvent::class.java.name
        val listeners = EventBusHelper.listeners[key] ?: linkedSetOf<(Any?) -> Unit>()
        if (listeners.isEmpty()) {
            EventBusHelper.listeners[key] = listeners
        }
        @Suppress("UNCHECKED_CAST")
        listeners.add(listener as (Any?) -> Unit)
    }
}
