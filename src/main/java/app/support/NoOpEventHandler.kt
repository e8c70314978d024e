/*
 * Handles notification events by doing nothing, for callers that need a handler.
 */
package app.support

import app.event.ZendeskSendNotificationEvent

internal object NoOpEventHandler : (ZendeskSendNotificationEvent) -> Unit {
    override fun invoke(event: ZendeskSendNotificationEvent) {}
}
