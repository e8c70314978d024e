/*
 * Calls onLogout with the given reason on a copy of the logout listeners and ignores any exception
 * a listener throws.
 */
package account.auth

import com.fenreto.lib.account.AccountManager

class ListenerDispatch(private val reason: AccountManager.LogoutReason) : Function0<Unit> {
    override fun invoke() {
        AccountManager.logoutListeners.toList().forEach {
            try {
                it.onLogout(reason)
            } catch (e: Throwable) {
            }
        }
    }
}
