package app.chat

/**
 * Plain holder with no checks; every field is a non-null String.
 */
class Notice(
    val title : String,val subtitle: String,
    val actionText: String, val actionUrl: String
)
