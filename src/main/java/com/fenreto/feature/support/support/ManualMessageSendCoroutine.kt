/*
 * Sends the user's text to the presenter's ticket, and blank text does nothing. When isLoading is
 * false, the message is only saved locally as succeeded and polling restarts. Otherwise it is sent
 * on IO: success fires the realpic event and starts the auto session, while failure is reported
 * tagged reseller.
 */
package com.fenreto.feature.support.support

import app.chat.Message2
import app.chat.TextTriple
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import support.ui.SendMessageCoroutine
import app.support.SupportUtil

suspend fun manualMessageSendCoroutine(text: String, presenter: SupportPresenter) {
    val msg = if (text.isBlank()) null else TextTriple(text, text, null)
    msg?.also { it ->
        val companion = Message2.Factory
        val m = companion.newText(it, companion.randomId())
        if (!presenter.isLoading.get()) {
            m.state = Message2.MessageState.SuccessState
            SupportUtil.saveMetaDataToDatabase(presenter.ticketId, m)
            presenter.restartPolling()
            // Leaves the block so the network send below is skipped.
            return@also
        }
        val result = withContext(Dispatchers.IO) {
            SendMessageCoroutine(
                presenter.ticketId,
                m,
                true,
                text,
                presenter.ticketType ?: "",
                false,
                null,
                presenter.getTicketSubject() ?: ""
            )()
        }
        // A null value counts as a failure.
        if (result.value == true) {
            presenter.sendRealpicMessageEvent()
            presenter.startAutoSession()
        } else {
            presenter.reportSendFailure("zendesk_fail:error=${result.message}", "reseller")
        }
    }
}
