// Stand-in for the Zendesk Support SDK's models (zendesk.support: Request, Comment, CommentResponse,
// CommentsResponse, Attachment, UploadResponse, CreateRequest, EndUserComment, RequestStatus), as the
// support stand-in fills them and the app reads or builds them; plus the Help Center types the unused guide
// interfaces name.
package zendesk.support

import java.util.Date

/**
 * The help-center types at the end are empty classes here, with none of the fields or accessors
 * the SDK gives them.
 */
enum class RequestStatus { New, Open, Pending, Hold, Solved, Closed }

class Request {
    var id: String? = null
    var subject: String? = null
    var description: String? = null
    var status: RequestStatus? = null
    var createdAt: Date? = null
    var updatedAt: Date? = null
    var tags: List<String>? = null
    var lastComment: Comment? = null
    var lastCommentingAgents: List<User>? = null
    var commentCount: Int? = null
}

class Comment {
    var id: Long? = null
    var requestId: String? = null
    var body: String? = null
    var authorId: Long? = null
    var createdAt: Date? = null
    var attachments: List<Attachment>? = null
}

class CommentResponse internal constructor(
    val id: Long?,
    val requestId: String?,
    val body: String?,
    val authorId: Long?,
    val createdAt: Date?,
    val attachments: List<Attachment>?,
)

class CommentsResponse internal constructor(val comments: List<CommentResponse>, val users: List<User>)

class Attachment internal constructor(
    val id: Long?,
    val fileName: String?,
    val contentUrl: String?,
    val contentType: String?,
    val size: Long?,
    val width: Long?,
    val height: Long?,
)

class UploadResponse internal constructor(val token: String?, val attachment: Attachment?)

class CreateRequest {
    var id: String? = null
    var subject: String? = null
    var description: String? = null
    var tags: List<String>? = null
}

class EndUserComment {
    var value: String? = null
    var attachments: List<String>? = null
}

class HelpItem
class ArticleItem
class SectionItem
class SearchArticle
class HelpCenterSettings
