/*
 * Adds the given listener to AccountManager's logout listeners when invoked.
 */
package account.auth

import com.fenreto.lib.account.AccountManager

class AddListener(private val listener: AccountManager.LogoutListener) : Function0<Unit> {
    override fun invoke() {
        AccountManager.logoutListeners.add(listener)
    }
}
