/*
 * Every field is nullable and defaults to null, so construction with no arguments works.
 */
package app.event

data class ZendeskSendNotificationEvent(
    val ticketId: String? = null,
    val subject: String? = null,
    val body: String? = null,
    val adminName: String? = null
)
