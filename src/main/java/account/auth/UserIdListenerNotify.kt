package account.auth

import com.fenreto.lib.account.AccountManager

/**
 * Notifies login listeners with the given value, one listener at a time.
 */
class UserIdListenerNotify(private val uid: String) : Function0<Unit> {
    override fun invoke() {
        // Iterates a copy, so listeners may add or remove themselves during dispatch.
        AccountManager.loginListeners.toList().forEach {
            // A failing listener must not keep the others from being notified
            try {
                it.onLogin(uid)
            } catch (e: Throwable) {
            }
        }
    }
}
