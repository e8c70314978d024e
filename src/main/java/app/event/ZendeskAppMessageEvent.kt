/*
 * Carries three nullable display strings and six required non-null strings; equality compares all
 * nine.
 */
package app.event

data class ZendeskAppMessageEvent(
    val iconUrl: String?,
    val title: String?,
    val content: String?,
    val orderId: String,
    val name: String,
    val messageId: String,
    val uniqueId: String,
    val subject: String,
    val faqType: String
)
