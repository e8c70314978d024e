/*
 * Sends one text message to a conversation, with an attachment built from the message params when
 * there is one, and suspends until SendMessageCallback resumes with the result. The upload is
 * logged afterwards and counts as successful when the result holds a value.
 */
package support.ui

import app.chat.Message2
import app.chat.TypedResult
import kotlin.coroutines.suspendCoroutine
import support.comments.CommentRepository
import app.message.SupportMessage

class SendZendeskMessageCoroutine(
    private val text2: String,
    private val params2: Message2,
    private val conversationId2: String,
    private val title: String,
    private val extraInfo: String?
) {
    suspend fun send(): TypedResult<SupportMessage?> {
        val message = SupportMessage().also { it.text = text2 }
        val attachment = SupportTicketRequests.buildAttachment(params2)
        if (attachment != null) message.attachments.add(attachment)
        // The coroutine stays suspended until the callback calls resume.
        val result = suspendCoroutine<TypedResult<SupportMessage?>> { absContinuation ->
            CommentRepository.instance.uploadAttachmentsAndComment(conversationId2, message, SendMessageCallback(absContinuation, params2, conversationId2, extraInfo, text2))
        }
        SupportTicketRequests.logFileUpload(conversationId2, title, result.value != null, params2)
        return result
    }
}
