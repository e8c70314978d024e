/*
 * Sends an automatic reply into the presenter's ticket, using the text from fetchNotInWorkTimeText
 * fetched on the IO dispatcher. Null or blank text, or a null AutoMessage, sends nothing.
 * Otherwise the message is wrapped, built into FAQ text and sent on IO. A returned SupportMessage
 * marks it succeeded and stores its service id, while no result reports a failure tagged
 * faq_auto_reply.
 */
package com.fenreto.feature.support.support

import app.chat.AutoMessage
import app.chat.Message2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.message.SupportMessage
import support.ui.fetchNotInWorkTimeText
import support.ui.SendZendeskMessageCoroutine
import app.support.SupportUtil

internal suspend fun faqAutoReplyCoroutine(presenter: SupportPresenter) {
    val automText = withContext(Dispatchers.IO) { fetchNotInWorkTimeText() }
    if (automText != null && !automText.isBlank()) {
        val automatMsg = AutoMessage.create(automText)
        if (automatMsg != null) {
            val companion = Message2.Factory
            val autMessage = companion.newAuto(automatMsg, companion.randomId())
            val auntText = SupportUtil.buildFaqAutomatText(false, "auto_send", autMessage)
            val ticketId = presenter.ticketId
            val orderNo = presenter.ticketType
            val subject = presenter.getTicketSubject()
            val ret = withContext(Dispatchers.IO) {
                // A null ticket type is sent as an empty string.
                SendZendeskMessageCoroutine(auntText, autMessage, ticketId, orderNo ?: "", subject).send()
            }
            val message = ret.message
            val value = ret.value
            val resultMessage = value as SupportMessage?
            if (resultMessage != null) {
                // A SupportMessage with a null id is stored with service id "0".
                val serviceId = (resultMessage.id ?: 0L).toString()
                autMessage.state = Message2.MessageState.SuccessState
                SupportUtil.updateMetaDataServiceId(ticketId, autMessage, serviceId)
            } else {
                presenter.reportSendFailure("zendesk_fail:error=$message", "faq_auto_reply")
            }
        }
    }
}
