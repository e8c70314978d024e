/*
 * Calls onLogoutFinished on a snapshot of all logout listeners; a listener that throws is skipped.
 */
package account.auth

import com.fenreto.lib.account.AccountManager

object ListenerFlush : Function0<Unit> {
    override fun invoke() {
        AccountManager.logoutListeners.toList().forEach {
            try {
                it.onLogoutFinished()
            } catch (e: Throwable) {
            }
        }
    }
}
