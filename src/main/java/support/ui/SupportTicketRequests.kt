/*
 * Wraps callback-based comment and ticket-detail requests as suspend functions and builds
 * analytics events and upload descriptors for support tickets. Each fetch suspends until its
 * callback resumes it, folding success and error into one RequestResult, so callers check the
 * result instead of catching exceptions. The companion helpers act only on the current user's own
 * media and document messages and return or log nothing for other senders or types.
 */
package support.ui

import base.BaseAction
import app.chat.Message2
import app.chat.TypedResult as RequestResult
import app.statistics.StatisticsReporter
import androidx.core.os.bundleOf
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import support.comments.CommentRepository
import support.comments.RequestCallback
import support.comments.ResultCallback
import support.model.AttachmentUpload
import app.message.SupportMessage
import support.model.SupportTicketDetail

class SupportTicketRequests : BaseAction() {
    /**
     * The repository callback must call exactly one of onSuccess or onError, and only once, since
     * resuming a suspendCoroutine continuation twice throws IllegalStateException; if neither is
     * called the caller stays suspended.
     */
    suspend fun fetchMessages(ticketId: String): RequestResult<List<SupportMessage>?> {
        return suspendCoroutine {
            class ListCallback : ResultCallback<List<SupportMessage>> {
                override fun onSuccess(obj: List<SupportMessage>) {
                    it.resume(RequestResult(obj))
                }

                override fun onError(code: Int, message: String?) {
                    // An error becomes a result with null data plus the code and message, in place
                    // of an exception.
                    it.resume(RequestResult(null, code, message))
                }

            }
            CommentRepository.instance.fetchComments(ticketId, ListCallback())
        }
    }


    suspend fun fetchTicketDetail(ticketId: String): RequestResult<SupportTicketDetail?> {
        return suspendCoroutine {
            class DetailCallback : ResultCallback<SupportTicketDetail?> {
                override fun onSuccess(obj: SupportTicketDetail?) {
                    it.resume(RequestResult(obj))
                }

                override fun onError(code: Int, message: String?) {
                    it.resume(RequestResult(null, code, message))
                }

            }
            CommentRepository.instance
            // When requestProvider is null, no request is made and this call returns null data.
            val provider = CommentRepository.requestProvider
            if (provider == null) it.resume(RequestResult(null))
            else provider.getRequest(ticketId, RequestCallback(DetailCallback()))
        }
    }

    internal fun logSwitchManualEnd(ticketId: String, result: Boolean, reason: String?) {
        // The reason is only added on failure, so a successful switch logs just the ticket id and
        // result.
        val bundle = bundleOf("ticket_id" to ticketId)
        bundle.putString("result", result.toString())
        if (!result) bundle.putString("reason", reason)
        StatisticsReporter.logEvent("switch_manual_end", bundle)
    }

    companion object {
        internal fun logFileUpload(
            ticketId: String?,
            ticketType: String?,
            success: Boolean,
            message: Message2
        ) {
            // Nothing is logged for messages from others or when the ticket type is null or blank.
            if (message.user.isMySelf() && !ticketType.isNullOrBlank()) {
                val type = message.type
                val fileType: String
                if (type == Message2.MessageType.MediaType) {
                    val media = requireNotNull(message.media)
                    fileType = if (media.isImage()) "img" else "video"
                } else {
                    // Types other than media and document return here without logging.
                    if (type != Message2.MessageType.DocumentType) return
                    fileType = "file"
                }
                val bundle = bundleOf("type" to "faq", "about" to "file_upload_result")
                bundle.putString("file_type", fileType)
                bundle.putString("result", if (success) "success" else "fail")
                // The newbie and manual flags are fixed strings in every event.
                bundle.putString("is_newbie", "false")
                bundle.putString("is_manual", "true")
                bundle.putString("wo_type", ticketType)
                bundle.putString("wo_id", ticketId)
                StatisticsReporter.logEvent("return_result", bundle)
            }
        }

        /**
         * Returns null unless the message is the user's own document or media with a non-blank
         * name and path; the File is the path, and the name is passed as the name to show.
         */
        internal fun buildAttachment(message: Message2): AttachmentUpload? {
            var upload: AttachmentUpload? = null
            if (message.user.isMySelf()) {
                val type = message.type
                var filename = ""
                val path: String
                val mime: String?
                if (type == Message2.MessageType.DocumentType) {
                    // For documents the name comes from content, the path from title and the MIME
                    // type from extra.
                    val doc = requireNotNull(message.document)
                    filename = doc.content
                    path = doc.title
                    mime = doc.extra
                } else if (type == Message2.MessageType.MediaType) {
                    val media = requireNotNull(message.media)
                    // A picked picture or video has no remote name yet: it goes up under its file's name.
                    filename = File(media.path).name
                    path = media.path
                    mime = null
                } else {
                    // Any other type keeps the empty name, so no upload is built.
                    mime = null
                    path = ""
                }
                if (!filename.isBlank() && !path.isBlank()) {
                    upload = AttachmentUpload(File(path), mime, filename)
                }
            }
            return upload
        }
    }
}
