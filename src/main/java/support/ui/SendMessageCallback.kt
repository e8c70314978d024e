/*
 * Receives the outcome of sending a comment, tells the ListRefreshEvent listeners, then resumes
 * the suspended sender with a TypedResult. When called off the main thread, the listener dispatch
 * is posted to the main handler, so listeners may run after the resume; on the main thread they
 * run synchronously before it. A success also raises a local notification, unless the message has
 * one of the excluded types.
 */
package support.ui

import android.os.Looper
import app.chat.Message2
import app.chat.TypedResult
import app.solraren.getMainHandler
import app.download.EventBus as EventBusHelper
import app.support.ZendeskSupportManager
import app.ticket.ListRefreshEvent
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import support.comments.ResultCallback
import app.message.SupportMessage

class SendMessageCallback(
    private val continuation: Continuation<TypedResult<SupportMessage?>>,
    private val params: Message2,
    private val conversationId: String,
    private val title: String?,
    private val extraInfo: String?
) : ResultCallback<SupportMessage> {

    /**
     * A failure still refreshes the list, then resumes with a null value that carries the error
     * code and message.
     */
    override fun onError(code: Int, message: String?) {
        val listRefreshEvent = ListRefreshEvent()
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(NotifyListenersRunnable(listRefreshEvent))
        } else {
            (EventBusHelper.listeners[ListRefreshEvent::class.java.name] as LinkedHashSet<(Any) -> Unit>?)?.forEach { it(listRefreshEvent) }
        }
        // Each callback resumes its continuation exactly once; resuming it again would throw
        // IllegalStateException.
        continuation.resume(TypedResult(null, code, message))
    }


    override fun onSuccess(message: SupportMessage) {
        val listRefreshEvent = ListRefreshEvent()
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(EventDispatchRunnable(listRefreshEvent))
        } else {
            (EventBusHelper.listeners[ListRefreshEvent::class.java.name] as LinkedHashSet<(Any) -> Unit>?)?.forEach { it(listRefreshEvent) }
        }
        // The coroutine is resumed before the notification check, so the caller's result does not
        // wait on showing the notification.
        continuation.resume(TypedResult(message))
        // Only plain user messages trigger the local notification
        if (params.isNotType(Message2.MessageType.FaqEmptyType) && params.isNotType(Message2.MessageType.ProductType) && params.isNotType(Message2.MessageType.OrderType) &&
            params.isNotType(Message2.MessageType.FaqAskType) && params.isNotType(Message2.MessageType.GuessAskOtherType) && params.isNotType(Message2.MessageType.GuessAskFreshType) &&
            params.isNotType(Message2.MessageType.HintType) && params.isNotType(Message2.MessageType.RateType) && params.isNotType(Message2.MessageType.TicketParamsType)) {
            // A MediaType message is reported as "upload", and every other allowed type, such as a
            // plain text message, as "question".
            val type = if (params.type == Message2.MessageType.MediaType) "upload" else "question"
            // A null title is sent as an empty string.
            ZendeskSupportManager.instance.showLocalNotification(conversationId, title ?: "", extraInfo, "", type)
        }
    }

    /**
     * This dispatches the same way as EventDispatchRunnable; a null event throws
     * IllegalArgumentException when it runs on the main thread.
     */
    class NotifyListenersRunnable(private val event: Any?) : Runnable {
        override fun run() {
            val nonNullEvent = requireNotNull(event)
            (EventBusHelper.listeners[ListRefreshEvent::class.java.name] as LinkedHashSet<(Any) -> Unit>?)?.forEach { it(nonNullEvent) }
        }
    }

}
