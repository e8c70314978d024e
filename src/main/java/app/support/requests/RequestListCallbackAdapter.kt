/*
 * Converts the ticket request callback into a count result and posts it to the main thread, so the
 * callback can touch views.
 */
package app.support.requests

import app.solraren.getMainHandler
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import zendesk.support.Request

/** Reports how many tickets the user has to callback as (success, code, error, count), on the main thread. */
class RequestListCallbackAdapter(
    private val callback: (Boolean, Int, String, Int) -> Unit,
) : ZendeskCallback<List<Request>>() {
    override fun onSuccess(result: List<Request>?) {
        getMainHandler().post(CountResultRunnable(callback, result))
    }

    override fun onError(error: ErrorResponse?) {
        // Errors report code -1 and count 0, with a blank reason when none is given.
        getMainHandler().post { callback(false, -1, error?.reason ?: "", 0) }
    }
}
