package com.fenreto.feature.support.support

import android.content.Intent
import app.chat.TicketInfo.TicketType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import support.ui.fetchMessageListForInit
import support.ui.SupportView

public suspend fun SupportPresenter.startInitData(intent: Intent) {

    // Read before the fetch, because a loaded ticket sets sticky to true; only a call made while
    // it is still false passes true to MessageListInitFetch.
    val isSticky = SupportPresenter.sessionSticky

    // Some ticket types turn polling off
    val ticketType = intent.getStringExtra("ticket_type")
    val withinThreeDays = TicketType.fromValue(ticketType ?: "").isWithinThreeDays()
    if (withinThreeDays) {
        isLoading.set(false)
    }

    // A null result means there is no ticket; otherwise the ticket goes to onTicketLoaded(ticket).
    val ticket = withContext(Dispatchers.IO) {
        fetchMessageListForInit(this@startInitData, !isSticky)
    }

    if (ticket == null) {
        // No ticket
        (view as SupportView?)?.showLoading()
        isLoading.set(false)
    } else {
        SupportPresenter.sessionSticky = true
        onTicketLoaded(ticket)
    }
}
