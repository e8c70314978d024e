/*
 * Plain holder for a feedback entry's id, title, content, timestamp and extra text.
 */
package app.chat

class FeedbackRecord(
    val id: String,
    val title: String,
    val content: String,
    val timestamp: Long,
    val extra: String
)
