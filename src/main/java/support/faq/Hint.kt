package support.faq

/**
 * An image shown by a FAQ step: its URL, size and MIME type, as the flow gives them.
 */
class Hint(
    val url: String,

    val width: Int,

    val height: Int,

    val mimeType: String
)
