/*
 * Sends one support message as a comment on a conversation and brings the local record in line
 * with the outcome. invoke saves the question's metadata, optionally tells TicketFetchEvent
 * listeners, builds a message with an optional attachment, then suspends until CommentRepository
 * reports back through SendMessageCallback. On success it stores the service id and success state;
 * on failure it deletes the local record or marks it failed. It then calls the optional callback
 * and notifies listeners again. Every event delivery runs listeners on the main thread, either
 * directly or by posting one of the nested Runnables to mainHandler.
 */
package support.ui

import android.os.Looper
import app.solraren.mainHandler
import app.support.SupportUtil
import app.support.ZendeskSupportManager
import app.support.database.RemoveSupportByLocalId
import app.support.database.SupportDao
import app.chat.Message2
import app.chat.TypedResult
import app.ticket.ListRefreshEvent
import app.ticket.TicketFetchEvent
import app.download.EventBus as EventBusHelper
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.withContext
import support.comments.CommentRepository
import support.comments.ResultCallback
import app.message.SupportMessage

class SendMessageCoroutine(
    private val conversationId: String,
    private val question: Message2,
    private val notifyListeners: Boolean,
    private val text: String,
    private val contactEmail: String,
    private val shouldEscalate: Boolean,
    private val callback: ((Boolean) -> Unit)?,
    private val title: String
) {
    suspend operator fun invoke(): TypedResult<Boolean> {
        // The question is persisted before the upload starts, so a record exists even if the send
        // never completes.
        SupportUtil.saveMetaDataToDatabase(conversationId, question)
        if (notifyListeners) {
            val event = TicketFetchEvent(conversationId)
            // Listeners must run on the main looper, so from any other thread the delivery is
            // posted instead of called inline.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(ZendeskEventTask(event))
            } else {
                EventBusHelper.listeners[TicketFetchEvent::class.java.name]?.forEach {
                    (it as (TicketFetchEvent) -> Unit).invoke(event)
                }
            }
        }
        val message = SupportMessage()
        message.text = text
        // A null attachment means the message goes out with text only.
        val attachment = SupportTicketRequests.buildAttachment(question)
        if (attachment != null) {
            message.attachments.add(attachment)
        }
        // suspendCoroutine turns the callback API into a suspend call: invoke resumes only when
        // SendMessageCallback calls onError or onSuccess, and it stays suspended if neither is
        // ever called.
        val value = suspendCoroutine<TypedResult<SupportMessage?>> { continuation ->
            CommentRepository.instance.uploadAttachmentsAndComment(
                conversationId, message, SendMessageCallback(continuation, question, conversationId, title, text)
            )
        }
        // Success is judged solely by a non-null returned comment, both for this log and for the
        // branch below.
        SupportTicketRequests.logFileUpload(conversationId, contactEmail, value.value != null, question)
        val result = if (value.value != null) {
            // The comment id becomes the service id; a missing id gives "0".
            val supportTicketServiceId = (value.value!!.id ?: 0L).toString()
            question.state = Message2.MessageState.SuccessState
            // For example, a comment id of 4711 is stored as the service id "4711".
            SupportUtil.updateMetaDataServiceId(conversationId, question, supportTicketServiceId)
            TypedResult(true)
        } else {
            // When escalating, a failed send removes the local record entirely instead of keeping
            // it with a failed state.
            if (shouldEscalate) {
                // The delete runs on the DAO's dispatcher, and invoke waits for it before going
                // on.
                withContext(SupportDao.dispatcher) {
                    RemoveSupportByLocalId(question.msgId)()
                }
            } else {
                question.state = Message2.MessageState.FailState
                SupportUtil.saveMetaDataToDatabase(conversationId, question)
            }
            // The error code and message come from onError and go back to the caller unchanged.
            TypedResult(false, value.code, value.message)
        }
        // The callback gets true only on success; a null result value is treated as false.
        callback?.invoke(result.value ?: false)
        // This second notification comes after the final state has been saved, so listeners see
        // the finished result.
        if (notifyListeners) {
            val event = TicketFetchEvent(conversationId)
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(ZendeskEventDispatcher(event))
            } else {
                EventBusHelper.listeners[TicketFetchEvent::class.java.name]?.forEach {
                    (it as (TicketFetchEvent) -> Unit).invoke(event)
                }
            }
        }

        return result
    }

    /**
     * Posted before the send; it delivers the same way as ZendeskEventDispatcher.
     */
    class ZendeskEventTask(private val event: TicketFetchEvent) : Runnable {
        override fun run() {
            EventBusHelper.listeners[TicketFetchEvent::class.java.name]?.forEach {
                (it as (TicketFetchEvent) -> Unit).invoke(event)
            }
        }
    }

    /**
     * Posted after the send finishes to deliver the closing TicketFetchEvent on the main thread.
     */
    class ZendeskEventDispatcher(private val event: TicketFetchEvent) : Runnable {
        override fun run() {
            EventBusHelper.listeners[TicketFetchEvent::class.java.name]?.forEach {
                (it as (TicketFetchEvent) -> Unit).invoke(event)
            }
        }
    }

    /**
     * Bridges CommentRepository's result back to the suspended invoke. Each method refreshes the
     * list first and then resumes the continuation. A continuation can be resumed only once, so a
     * second result call would throw.
     */
    class SendMessageCallback(
        private val continuation: Continuation<TypedResult<SupportMessage?>>,
        private val question: Message2,
        private val conversationId: String,
        private val title: String?,
        private val text: String
    ) : ResultCallback<SupportMessage> {
        /**
         * Resumes with a null value, which invoke treats as failure, and carries the error code
         * and message.
         */
        override fun onError(errorCode: Int, errorMessage: String?) {
            val event = ListRefreshEvent()
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(MessageSentEventTask(event))
            } else {
                EventBusHelper.listeners[ListRefreshEvent::class.java.name]?.forEach {
                    (it as (ListRefreshEvent) -> Unit).invoke(event)
                }
            }
            continuation.resume(TypedResult(null, errorCode, errorMessage))
        }

        /**
         * Resumes with the returned comment, then may show a local notification.
         */
        override fun onSuccess(value: SupportMessage) {
            val event = ListRefreshEvent()
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(MessageEventTask(event))
            } else {
                EventBusHelper.listeners[ListRefreshEvent::class.java.name]?.forEach {
                    (it as (ListRefreshEvent) -> Unit).invoke(event)
                }
            }
            continuation.resume(TypedResult(value))
            // A notification is shown only for question types outside these nine.
            if (question.isNotType(Message2.MessageType.FaqEmptyType) &&
                question.isNotType(Message2.MessageType.ProductType) &&
                question.isNotType(Message2.MessageType.OrderType) &&
                question.isNotType(Message2.MessageType.FaqAskType) &&
                question.isNotType(Message2.MessageType.GuessAskOtherType) &&
                question.isNotType(Message2.MessageType.GuessAskFreshType) &&
                question.isNotType(Message2.MessageType.HintType) &&
                question.isNotType(Message2.MessageType.RateType) &&
                question.isNotType(Message2.MessageType.TicketParamsType)
            ) {
                // MediaType becomes "upload"; every other allowed type becomes "question".
                val notiType = if (question.type == Message2.MessageType.MediaType) {
                    "upload"
                } else {
                    "question"
                }
                // A null title is passed as an empty string.
                ZendeskSupportManager.showLocalNotification(
                    conversationId,
                    title ?: "",
                    text,
                    "",
                    notiType
                )
            }
        }

        /**
         * Used by onError to deliver the ListRefreshEvent when called off the main looper.
         */
        class MessageSentEventTask(private val event: ListRefreshEvent) : Runnable {
            override fun run() {
                EventBusHelper.listeners[ListRefreshEvent::class.java.name]?.forEach {
                    (it as (ListRefreshEvent) -> Unit).invoke(event)
                }
            }
        }
    }
}
