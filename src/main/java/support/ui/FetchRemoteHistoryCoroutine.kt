/*
 * Fetches a user's comment history through the callback-based CommentRepository and suspends until
 * it answers. A non-empty message list is then passed on, with the user id, to
 * SupportUtil.isAttachmentSaved.
 */
package support.ui

import app.chat.TypedResult
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import app.message.SupportMessage
import app.support.SupportUtil
import support.comments.CommentRepository
import support.comments.ResultCallback

private suspend fun fetchRemoteHistoryAndUpdate(userId: String) {
    // Suspends until either callback fires. onError yields a null value, which the empty check
    // below treats as nothing to pass on.
    val result = suspendCoroutine<TypedResult<List<SupportMessage>?>> {
        CommentRepository.instance.fetchComments(userId, object : ResultCallback<List<SupportMessage>> {
            override fun onSuccess(data: List<SupportMessage>) {
                it.resume(TypedResult(data))
            }

            override fun onError(code: Int, message: String?) {
                it.resume(TypedResult(null, code, message))
            }
        })
    }
    val list = result.value
    if (list.isNullOrEmpty()) return
    SupportUtil.isAttachmentSaved(userId, list)
}
