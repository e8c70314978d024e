/*
 * Forwards to the presenter's static remote-message fetch and returns its Boolean result
 * unchanged.
 */
package support.ui

import com.fenreto.feature.support.support.SupportPresenter

suspend fun fetchTicketRemoteMessagesContinuation(presenter: SupportPresenter): Boolean {
    return SupportPresenter.fetchTicketRemoteMessages(presenter)
}
