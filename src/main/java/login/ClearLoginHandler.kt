/*
 * Handles StartLogoutEvent by running a Logout built with LogoutHandler on the main thread.
 */
package login

import account.auth.AppExecutors
import account.auth.Logout
import app.event.StartLogoutEvent

object ClearLoginHandler : (StartLogoutEvent) -> Unit {
  override fun invoke(event: StartLogoutEvent) {
    AppExecutors.runOnMain(Logout(LogoutHandler))
  }
}
