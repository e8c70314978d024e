package app.chat

/**
 * Plain holder; title and content may be null, nothing checks them.
 */
class Tip(val title:String?, val content: String?)
