/*
 * Picks the ticket action after an FAQ tap. An FaqQuestion whose ticket
 * ManualCustomerService.isSent reports as sent gets SendManualText, and every other case is
 * decided by resolveTicketAction.
 */
package support.ui

import com.fenreto.feature.support.support.SupportPresenter
import com.fenreto.feature.support.util.ManualCustomerService
import com.fenreto.feature.support.util.ManualTicketType
import com.fenreto.feature.support.util.TicketAction

internal class ManualTypeContinuation(
    private val type: ManualTicketType,
    private val presenter: SupportPresenter,
) {
    suspend fun invokeSuspend(): TicketAction {
        if (type == ManualTicketType.FaqQuestion && ManualCustomerService.isSent(
                presenter.ticketId,
            )
        ) return TicketAction.SendManualText
        return ManualCustomerService.resolveTicketAction(
            presenter.ticketId, type,
        )
    }
}
