/*
 * A no-argument callback that passes the presenter's ticketId, read at call time, to
 * ManualCustomerService.markDurationActive.
 */
package com.fenreto.feature.support.support

import com.fenreto.feature.support.util.ManualCustomerService

class CustomerServiceStartAction(private val presenter: SupportPresenter) : (() -> Unit) {
    override fun invoke() {
        ManualCustomerService.markDurationActive(presenter.ticketId)
    }
}
