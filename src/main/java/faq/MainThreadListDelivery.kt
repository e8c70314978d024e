/*
 * Delivers a picked question list to its callback, then clears the request's loading flag;
 * QuestionQueryTask posts it to the main handler.
 */
package faq

import support.faq.QuestionItem

class MainThreadListDelivery(
    private val callback: (List<QuestionItem>) -> Unit,
    private val items: List<QuestionItem>,
    private val request: FaqRequest
) : Runnable {
    override fun run() {
        callback(items)
        request.loading = false
    }
}
