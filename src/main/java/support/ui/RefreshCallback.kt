/*
 * Bridges a nullable-list callback to a suspended coroutine, resuming it with an empty list when
 * given null.
 */
package support.ui

import support.faq.QuestionItem as RecommendedQuestion
import kotlin.coroutines.Continuation

class RefreshCallback(
    private val continuation: Continuation<List<RecommendedQuestion>>
) : (List<RecommendedQuestion>?) -> Unit {
    override fun invoke(list: List<RecommendedQuestion>?) {
        continuation.resumeWith(Result.success(list ?: emptyList()))
    }
}
