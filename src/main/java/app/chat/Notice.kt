package app.chat

/**
 * Plain holder with no checks; actionUrl may be null.
 */
class Notice(
    val title : String,val subtitle: String,
    val actionText: String, val actionUrl: String?
)
