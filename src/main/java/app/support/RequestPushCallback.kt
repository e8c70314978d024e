/*
 * Handles a push about a Zendesk work order once its request has been fetched: it logs a receive
 * event, tells listeners to refresh, bumps the work order's comment count and shows a
 * notification. On both success and error, the event is named app_inside_push_receive when any
 * activity is started and push_receive otherwise. On error, Zendesk is reinitialized and only the
 * event is logged, with from_user "none_fail".
 */
package app.support

import android.os.Bundle
import app.solraren.ActivityCounter
import app.event.ZendeskSupportUpdateEvent
import app.statistics.StatisticsReporter
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import app.ticket.RequestRefreshEvent
import app.download.EventBus
import zendesk.support.Request

internal class RequestPushCallback(
    private val workOrderId: String,
    private val pushMessageId: String,
) : ZendeskCallback<Request>() {
    override fun onSuccess(result: Request?) {
        // user and avatarUrl come from the last commenting agent and stay empty when there is
        // none. The ticket type name further down uses the first agent's name instead.
        var user = ""
        var avatarUrl = ""
        val request = result as Request?
        val agents = request?.lastCommentingAgents
        if (!agents.isNullOrEmpty()) {
            user = agents.lastOrNull()?.name ?: ""
            avatarUrl = agents.lastOrNull()?.photo?.contentUrl ?: ""
        }
        // When there is no last comment, the body falls back to a fixed text.
        val content = request?.lastComment?.body ?: "Ada pesan baru"
        val lastComment = request?.lastComment
        val isActivityStarted = ActivityCounter.startedCount > 0
        val event =
            if (isActivityStarted) {
                "app_inside_push_receive"
            } else {
                "push_receive"
            }
        val bundle =
            Bundle().apply {
                putString("fcmpush_msg_id", pushMessageId)
                putString("wo_id", workOrderId)
                putString("from_user", user)
            }
        StatisticsReporter.logFirebaseEvent(event, bundle)
        val name = agents?.firstOrNull()?.name
        val ticketType = ZendeskSupportManager.instance.getTicketTypeName(request?.subject, name)
        val subject = request?.subject
        EventBus.post(RequestRefreshEvent(true))
        // Each key in the FAQ or support cache whose stored id equals workOrderId gets its own
        // update event, so a key present in both caches is posted twice.
        ZendeskSupportManager.instance.getFaqRequestIdCache().forEach { (k, v) ->
            if (v == workOrderId) {
                EventBus.post(ZendeskSupportUpdateEvent(k))
            }
        }
        ZendeskSupportManager.instance.getRequestIdCache().forEach { (k, v) ->
            if (v == workOrderId) {
                EventBus.post(ZendeskSupportUpdateEvent(k))
            }
        }
        ZendeskSupportManager.instance.incrementCommentCount(workOrderId)
        ZendeskSupportManager.instance.showNotification(
            pushMessageId,
            workOrderId,
            ticketType,
            content,
            lastComment,
            avatarUrl,
            subject,
            "",
        )
    }

    override fun onError(error: ErrorResponse?) {
        ZendeskSupportManager.instance.initZendesk()
        val isActivityStarted = ActivityCounter.startedCount > 0
        val event =
            if (isActivityStarted) {
                "app_inside_push_receive"
            } else {
                "push_receive"
            }
        val bundle =
            Bundle().apply {
                putString("fcmpush_msg_id", pushMessageId)
                putString("wo_id", workOrderId)
                putString("from_user", "none_fail")
            }
        StatisticsReporter.logFirebaseEvent(event, bundle)
    }
}
