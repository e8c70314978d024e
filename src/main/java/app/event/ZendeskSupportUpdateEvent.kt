/*
 * Holds one request id; events with equal ids compare equal and share hash codes.
 */
package app.event

data class ZendeskSupportUpdateEvent(val requestId: String)
