/*
 * Runnable that removes the given listener from the ListRefreshEvent set, if the set exists. The
 * activity posts it to the main thread.
 */
package com.fenreto.feature.support.request_list

import app.ticket.ListRefreshEvent
import app.download.EventBus as EventBusHelper

internal class UnregisterListenerTask(
    private val listener: (ListRefreshEvent) -> Unit
) : Runnable {
    override fun run() {
        val key = ListRefreshEvent::class.java.name
        EventBusHelper.listeners[key]?.remove(listener)
    }
}
