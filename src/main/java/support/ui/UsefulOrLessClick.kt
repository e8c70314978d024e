/*
 * Handles a useful or useless rating of a FAQ answer. It hides the answer, saves the message,
 * shows the rating and then sends the chosen feedback option through presenter.sendFaq with a
 * ticket action. A useless rating on an unsolved, non-embedded ticket outside three days asks
 * ManualCustomerService for a hand-over action, but only if nothing has been sent for that ticket
 * yet. If the send succeeds on a solved ticket, the ticket is set to solved again on the IO
 * dispatcher.
 */
package support.ui

import app.chat.FaqAnswer.FeedbackOption
import app.chat.Message2
import app.chat.TicketInfo.TicketType
import app.support.SupportUtil
import com.fenreto.feature.support.support.SupportPresenter
import com.fenreto.feature.support.util.EmbeddedEventType
import com.fenreto.feature.support.util.ManualCustomerService
import com.fenreto.feature.support.util.ManualTicketType
import com.fenreto.feature.support.util.TicketAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zendesk.support.RequestStatus

internal suspend fun usefulOrLessClick(request: Message2, presenter: SupportPresenter, useful: Boolean, embedded: Boolean,
                                       contextInfo: TicketType, optionInfo: FeedbackOption) {
    request.withAnswerHidden()
    // The status is read before anything is sent, so the solved check reflects the ticket as it
    // was at rating time.
    val closed = presenter.getTicketStatus() == RequestStatus.Solved
    SupportUtil.saveMetaDataToDatabase(presenter.ticketId, request)
    presenter.getView()?.showRating(request)
    val reseller = presenter.tickets[request.flow] ?: return
    if (!useful && !embedded && !contextInfo.isWithinThreeDays()) {
        presenter.recordEmbedding(EmbeddedEventType.EmbeddedUseless, "")
    }
    // Only an unsolved ticket rated as useless may be handed over to manual service
    val ticketAction = if (closed || useful || embedded || contextInfo.isWithinThreeDays()) TicketAction.None else withContext(Dispatchers.IO) {
        if (!ManualCustomerService.isSent(presenter.ticketId)) {
            ManualCustomerService.resolveTicketAction(presenter.ticketId, ManualTicketType.Useless)
        } else {
            TicketAction.None
        }
    }
    val sendManualReply = presenter.sendFaq(reseller, optionInfo.id, ticketAction, source = request.msgId)
    if (sendManualReply) {
        if (closed) {
            withContext(Dispatchers.IO) {
                changeTicketState(presenter.ticketId, "solved")
            }
        }
    }
}
