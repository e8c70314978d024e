/*
 * Ends a refresh by resetting loggingOut so a new refresh can start, then hands the outcome to
 * every queued callback.
 */
package account.auth

import com.fenreto.lib.account.AccountManager

class RefreshFinish(private val success: Boolean, private val error: Throwable?) : Function0<Unit> {
    override fun invoke() {
        AccountManager.run {
            AccountManager.loggingOut = false
            log("Refresh Account finish")
            // The list is copied and cleared first, so a callback that queues itself again waits
            // for a later refresh.
            AccountManager.pendingCallbacks.toList().let { snapshot ->
                AccountManager.pendingCallbacks.clear()
                snapshot.forEach { f ->
                    f(success, error)
                }
            }
        }
    }
}
