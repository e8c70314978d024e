/*
 * Returns ManualCustomerService.markSentIfAbsent's answer for the presenter's ticket.
 */
package com.fenreto.feature.support.support

import com.fenreto.feature.support.util.ManualCustomerService

suspend fun manualCustomerQueryCoroutine(presenter: SupportPresenter): Boolean {
    return ManualCustomerService.markSentIfAbsent(presenter.ticketId)
}
