/*
 * Turns the Zendesk result of creating a request into a call of the (success, progress, error
 * text, request id) lambda, and shows an error popup on every failure.
 */
package app.support

import app.resources.R.string as StringRes
import appcontext.AppContextHolder
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import popup.PopupDialog
import zendesk.support.Request

internal class CreateRequestResultCallback(
    private val uniqueId: String,
    private val callback: ((Boolean, Int, String, String) -> Unit)?,
) : ZendeskCallback<Request>() {
    /**
     * An error reinitializes Zendesk, then reports failure with progress -1 and the error reason;
     * the reason prints as "null" when absent.
     */
    override fun onError(error: ErrorResponse?) {
        ZendeskSupportManager.instance.initZendesk()
        PopupDialog
            .make(
                AppContextHolder.getContext(),
                AppContextHolder.getContext().getString(StringRes.zendesk_my_tickets_error_action),
                1,
            ).dialog
            .runCatching {
                show()
            }
        callback?.invoke(false, -1, "create error ${error?.reason}", "")
    }

    override fun onSuccess(result: Request?) {
        // A success with no request or no id counts as failure. Otherwise the id is cached under
        // uniqueId and reported with progress 0.
        val request = result as Request?
        if (request == null || request.id == null) {
            PopupDialog
                .make(
                    AppContextHolder.getContext(),
                    AppContextHolder.getContext().getString(StringRes.zendesk_my_tickets_error_action),
                    1,
                ).dialog
                .runCatching {
                    show()
                }
            callback?.invoke(false, -1, "create success rq is null", "")
        } else {
            ZendeskSupportManager.instance.cacheRequestId(request, uniqueId, request.id!!)
            callback?.invoke(true, 0, "", request.id!!)
        }
    }
}
