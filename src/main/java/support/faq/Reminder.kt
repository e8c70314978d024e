package support.faq

/**
 * Plain value holder; nothing here checks the timestamp or the value.
 */
class Reminder(
    val key: String,
    val label: String,
    val timestamp: Long,
    val value: String
)
