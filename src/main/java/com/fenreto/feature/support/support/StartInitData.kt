package com.fenreto.feature.support.support

import android.content.Intent
import app.chat.TicketType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import support.ui.MessageListInitFetch
import support.ui.SupportView

public suspend fun SupportPresenter.startInitData(intent: Intent) {

    // Read before the fetch, because a loaded ticket sets sticky to true; only a call made while
    // it is still false passes true to MessageListInitFetch.
    val isSticky = SupportPresenter.sticky

    // Some ticket types turn polling off
    val ticketType = intent.getStringExtra("ticket_type")
    val withinThreeDays = TicketType.fromValue(ticketType ?: "").isWithinThreeDays()
    if (withinThreeDays) {
        pollingEnabled.set(false)
    }

    // A null result means there is no ticket; otherwise the ticket goes to onTicketLoaded(ticket).
    val ticket = withContext(Dispatchers.IO) {
        MessageListInitFetch(this@startInitData, !isSticky).invoke()
    }

    if (ticket == null) {
        // No ticket
        (view as SupportView?)?.showLoading()
        active = false
    } else {
        SupportPresenter.sticky = true
        onTicketLoaded(ticket)
    }
}
