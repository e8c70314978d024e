/*
 * Resolves the next FAQ item for a request and hands it to the callback on the main thread,
 * clearing the request's loading flag after the callback runs.
 */
package faq

import android.os.Looper
import app.solraren.getMainHandler
import support.faq.FaqItem

class FaqFetchTask(
    private val request: FaqRequest,
    private val keyword: String,
    private val question: String?,
    private val sessionId: String?,
    private val callback: (FaqItem?, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // The keyword goes in as the ticket id, question as the current item id, sessionId as the
        // last feedback and request.sessionId as the uid.
        val result = request.manager.resolveFaqItem(
            keyword, request.faqType, question, sessionId,
            request.paramsJsonString, request.sessionId
        )
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(ResultInvokeRunnable(callback, result, request))
        } else {
            callback(result.first, result.second)
            request.loading = false
        }
    }
}
