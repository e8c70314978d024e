/*
 * Adapts a Zendesk callback for one support request to ResultCallback, wrapping a successful
 * Request in SupportTicketDetail and turning a missing error into status -1 with an empty reason.
 */
package support.comments

import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import support.model.SupportTicketDetail
import zendesk.support.Request

internal class RequestCallback(val callback: ResultCallback<SupportTicketDetail?>) : ZendeskCallback<Request>() {
    override fun onSuccess(request: Request) {
        val detail = SupportTicketDetail(request)
        callback.onSuccess(detail)
    }

    override fun onError(error: ErrorResponse?) {
        callback.onError(error?.status ?: -1, error?.reason ?: "")
    }
}
