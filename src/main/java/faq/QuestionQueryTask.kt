/*
 * Picks a new set of questions for the request's flow type from the resolver's grandchild index,
 * skipping ids already shown. The count comes from countByType, or 3 when the type has no entry.
 * The list is delivered on the main thread, and loading is cleared after the callback.
 */
package faq

import android.os.Looper
import app.solraren.getMainHandler
import support.faq.QuestionItem

class QuestionQueryTask(
    private val request: FaqRequest,
    private val alreadyShownIds: List<String>,
    private val callback: (List<QuestionItem>) -> Unit
) : () -> Unit {
    override fun invoke() {
        val manager = request.manager
        val type = request.faqType
        val group = manager.grandchildNodesByType[type].orEmpty()
        val displayCount = manager.countByType[type] ?: 3
        // with(manager) brings the member extension toRecommendedQuestions into scope.
        val questions = with(manager) {
            pickQuestions(type, group, displayCount, alreadyShownIds).toRecommendedQuestions()
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(MainThreadListDelivery(callback, questions, request))
        } else {
            callback(questions)
            request.loading = false
        }
    }
}
