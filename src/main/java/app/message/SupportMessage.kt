/*
 * Mutable holder that a ticket comment passes through; the nullable fields are filled by whichever
 * side creates it.
 */
package app.message

import support.model.AttachmentUpload
import java.util.Date
import zendesk.support.Comment
import zendesk.support.CommentResponse
import zendesk.support.User

/**
 * One ticket comment on its way to or from the support service: a comment to post (its text and
 * the files to upload with it), or a posted or fetched comment with its author.
 */
class SupportMessage {
    /** The author of a fetched comment, when the service returned it. */
    var author: User? = null

    /** The comment as posted by this app. */
    var comment: Comment? = null

    /** The comment as fetched with the ticket's comments. */
    var commentResponse: CommentResponse? = null

    /** The text to post. */
    var text: String? = null

    /** The comment's plain text, when it differs from its body; null when unknown. */
    var originalText: String? = null

    /** Files to upload and attach to the comment. */
    val attachments: MutableList<AttachmentUpload> = ArrayList()

    /** The comment's id on the service. */
    val id: Long? get() = comment?.id ?: commentResponse?.id

    /**
     * The posted comment's date wins; a message with neither a comment nor a response has no date,
     * just as it has no id.
     */
    val createdAt: Date? get() = comment?.createdAt ?: commentResponse?.createdAt
}
