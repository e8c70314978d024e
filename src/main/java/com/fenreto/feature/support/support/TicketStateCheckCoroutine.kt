package com.fenreto.feature.support.support

import com.fenreto.feature.support.util.ManualCustomerService

/**
 * The answer comes straight from ManualCustomerService for this ticket id.
 */
internal suspend fun ticketStateCheckCoroutine(presenter: SupportPresenter): Boolean {
    return ManualCustomerService.isDurationActive(presenter.ticketId)
}
