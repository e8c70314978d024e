package support.faq

/**
 * A video shown by a FAQ step: its URL, size and MIME type, as the flow gives them.
 */
class Badge(
    val url: String,

    val width: Int,

    val height: Int,

    val mimeType: String
)
