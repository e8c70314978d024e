/*
 * Wraps the Zendesk Support request and upload providers to load a request's comments and to post
 * a new end-user comment, turning SDK callbacks into ResultCallback results. fetchComments pairs
 * each comment with its author from the same response. uploadAttachmentsAndComment uploads every
 * attachment, gathers tokens and failures in shared lists, and calls addComment once the last
 * upload reports back; addComment refuses to post if anything failed. Errors reach the caller as a
 * status and reason, with -1 when the SDK gives no error and -2 for attachment problems.
 */
package support.comments

import android.text.TextUtils
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import com.zendesk.util.CollectionUtils
import support.model.AttachmentUpload
import app.message.SupportMessage
import zendesk.support.Comment
import zendesk.support.CommentResponse
import zendesk.support.CommentsResponse
import zendesk.support.EndUserComment
import zendesk.support.RequestProvider
import zendesk.support.Support
import zendesk.support.UploadProvider
import zendesk.support.UploadResponse
import zendesk.support.User

class CommentRepository {

    companion object {
        /**
         * Both providers are read once, when the companion is first initialized; when
         * requestProvider is null, fetchComments and addComment send nothing and never invoke
         * their callback.
         */
        val requestProvider: RequestProvider? = Support.INSTANCE.provider()?.requestProvider()
        val uploadProvider: UploadProvider? = Support.INSTANCE.provider()?.uploadProvider()

        val instance by lazy { CommentRepository() }

        /**
         * addComment fills this in from the author of a successfully posted comment, but only
         * while it is still null.
         */
        var currentUserId: Long? = null
    }

    fun fetchComments(requestId: String, callback: ResultCallback<List<SupportMessage>>) {
        requestProvider?.getComments(requestId, object : ZendeskCallback<CommentsResponse>() {
            override fun onSuccess(response: CommentsResponse) {
                val comments: List<CommentResponse> = response.comments
                val users: List<User> = response.users

                // Users without an id are skipped, so no comment can be matched to them.
                val userHashMap = HashMap<Long?, User?>()  // userId -> User
                for (user in users) {
                    userHashMap[user.id ?: continue] = user
                }
                if (CollectionUtils.isEmpty(comments)) {
                    callback.onSuccess(ArrayList())
                } else {
                    val detailItems = ArrayList<SupportMessage>()
                    for (comment in comments) {
                        val userId = comment.authorId
                        val supportMessage = SupportMessage()
                        // A comment whose authorId matches no user in the response keeps
                        // SupportMessage's default author.
                        userHashMap[userId]?.let {
                            supportMessage.author = it
                        }
                        supportMessage.commentResponse = comment
                        detailItems.add(supportMessage)
                    }
                    callback.onSuccess(detailItems)
                }
            }

            override fun onError(error: ErrorResponse?) {
                // A null error becomes status -1 with an empty reason.
                callback.onError(error?.status ?: -1, error?.reason ?: "")
            }
        })
    }

    fun addComment(
        requestId: String,
        message: SupportMessage,
        uploads: List<String>,
        failedUploads: List<AttachmentUpload>,
        callback: ResultCallback<SupportMessage>
    ) {
        // Any failed upload stops the whole comment with -2 before anything is sent, so tokens
        // that did upload are not posted.
        if (failedUploads.isNotEmpty()) {
            callback.onError(-2, "attachment upload failed")
            return
        }

        EndUserComment().apply {
            // A null text is posted as an empty string, and attachments holds upload tokens rather
            // than file names.
            value = message.text ?: ""
            attachments = uploads
        }.let { requestProvider?.addComment(requestId, it,
                object : ZendeskCallback<Comment>() {
                    override fun onSuccess(comment: Comment) {
                        comment.also {
                            // Only the first successful post sets currentUserId; later posts leave
                            // it unchanged.
                            if (currentUserId == null) {
                                currentUserId = it.authorId
                            }
                        }.let {
                            SupportMessage().apply {
                                this.comment = it
                            }
                        }.let { callback.onSuccess(it) }
                    }

                    override fun onError(error: ErrorResponse?) {
                        callback.onError(error?.status ?: -1, error?.reason ?: "")
                    }
                })
        }
    }

    /**
     * count is shared by all upload callbacks, and whichever callback raises it to the number of
     * attachments calls addComment with the tokens and failures gathered so far.
     */
    fun uploadAttachmentsAndComment(requestId: String, message: SupportMessage, callback: ResultCallback<SupportMessage>) {
        val uploads = ArrayList<String>()
        val failedUploads = ArrayList<AttachmentUpload>()

        if (message.attachments.size > 0) {
            // Counts successes, failures and missing files. With 3 attachments, 2 uploaded and 1
            // failed, count reaches 3 and addComment reports -2.
            var count = 0

            message.attachments.forEach { attachment ->
                if (!attachment.file.exists()) {
                    // A missing file counts as a failed upload, so addComment still runs once and
                    // reports -2.
                    failedUploads.add(attachment)
                    count++
                    if (count == message.attachments.size) {
                        addComment(requestId, message, uploads, failedUploads, callback)
                    }
                } else {
                    // TextUtils.isEmpty treats null as empty, so both a null name and an empty
                    // name fall back to the file's own name.
                    val filename = if (TextUtils.isEmpty(attachment.name)) {
                        attachment.file.name
                    } else {
                        attachment.name
                    } ?: ""

                    // When uploadProvider is null, no upload starts, and this attachment reports
                    // -2 instead of advancing count.
                    uploadProvider?.uploadAttachment(filename, attachment.file, attachment.contentType ?: "",
                            object : ZendeskCallback<UploadResponse>() {
                                override fun onSuccess(responseObj: UploadResponse?) {
                                    // A response without a token still counts as finished but adds
                                    // nothing to uploads.
                                    responseObj?.token?.let {
                                        uploads.add(it)
                                    }

                                    count++
                                    if (count == message.attachments.size) {
                                        addComment(requestId, message, uploads, failedUploads, callback)
                                    }
                                }

                                override fun onError(error: ErrorResponse?) {
                                    // Recording the failure makes addComment report -2 once the
                                    // last callback arrives.
                                    failedUploads.add(attachment)

                                    count++
                                    if (count == message.attachments.size) {
                                        addComment(requestId, message, uploads, failedUploads, callback)
                                    }
                                }
                            }) ?: callback.onError(-2, "uploadProvider is null")
                }
            }
        } else {
            // no upload
            addComment(requestId, message, uploads, failedUploads, callback)
        }
    }
}
