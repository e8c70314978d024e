package com.fenreto.feature.support.support

import com.fenreto.feature.support.util.ManualCustomerService

/**
 * Marks this ticket's duration flag in ManualCustomerService and answers whether it was stored.
 */
internal suspend fun ticketStateCheckCoroutine(presenter: SupportPresenter): Boolean {
    return ManualCustomerService.markDurationActive(presenter.ticketId)
}
