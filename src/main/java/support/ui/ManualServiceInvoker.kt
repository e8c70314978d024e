/*
 * Callable that passes the presenter's ticketId, read when invoked, and its own ticketId to
 * ManualCustomerService.resetCustomEvent.
 */
package support.ui

import com.fenreto.feature.support.support.SupportPresenter
import com.fenreto.feature.support.util.ManualCustomerService

class ManualServiceInvoker(
    private val presenter: SupportPresenter,
    private val ticketId: String
) : () -> Unit {
    override fun invoke() {
        ManualCustomerService.resetCustomEvent(presenter.ticketId, ticketId)
    }
}
