package app.chat

/**
 * An FAQ question asked in the chat: its ask type, FAQ id, text and link colour. A plain holder with
 * no checks; linkColor may be null.
 */
class Notice(
    val askType : String,val faqId: String,
    val askText: String, val linkColor: String?
)
