/*
 * After a successful login, sets up the Zendesk JWT identity with true; failed logins are ignored.
 */
package app.support

import app.event.LoginResultEvent

internal object RefreshOnEventHandler : (LoginResultEvent) -> Unit {
    override fun invoke(event: LoginResultEvent) {
        if (event.success) ZendeskSupportManager.instance.setupJwtIdentity(true)
    }
}
