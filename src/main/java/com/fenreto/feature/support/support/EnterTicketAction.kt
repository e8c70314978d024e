/*
 * A no-argument callback that passes the presenter's current ticketId and the fixed event name
 * "enter_ticket" to ManualCustomerService.resetCustomEvent.
 */
package com.fenreto.feature.support.support

import com.fenreto.feature.support.util.ManualCustomerService

class EnterTicketAction(private val presenter: SupportPresenter) : (() -> Unit) {
    override fun invoke() {
        ManualCustomerService.resetCustomEvent(presenter.ticketId, "enter_ticket")
    }
}
