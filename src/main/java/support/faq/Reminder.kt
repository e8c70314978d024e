package support.faq

/**
 * A file offered by a FAQ step: its URL, name, size and MIME type; nothing here checks them.
 */
class Reminder(
    val url: String,
    val fileName: String,
    val size: Long,
    val mimeType: String
)
