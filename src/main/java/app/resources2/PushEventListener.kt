/*
 * Refreshes the push registration after a login succeeds and ignores failed logins.
 */
package app.resources2

import com.fenreto.feature.push.PushUtil
import app.event.LoginResultEvent

object PushEventListener : (LoginResultEvent) -> Unit {
    override operator fun invoke(event: LoginResultEvent) {
        if (event.success) {
            PushUtil.refreshPushRegistration()
        }
    }
}
