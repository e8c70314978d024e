/*
 * Passes a resolved FaqItem and its status message to the callback, then clears the request's
 * loading flag; FaqFetchTask posts it.
 */
package faq

import support.faq.FaqItem

class ResultInvokeRunnable(
    private val callback: (FaqItem?, String) -> Unit,
    private val result: Pair<FaqItem?, String>,
    private val request: FaqRequest
) : Runnable {
    override fun run() {
        callback(result.first, result.second)
        request.loading = false
    }
}
