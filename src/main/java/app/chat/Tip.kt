package app.chat

/**
 * Plain holder; title and content may be empty, nothing checks them.
 */
class Tip(val title:String, val content: String)
