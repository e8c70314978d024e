/*
 * Signs out of auth and then completes the logout according to the stored login type.
 * Email-password and custom-token logins finish directly, while other types go through
 * IAccountInitCallback and complete via LogoutCallbackWrapper.
 */
package account.auth

import com.fenreto.lib.account.AccountManager
import com.fenreto.lib.account.IAccountInitCallback

class Logout(
    private val callback: Function1<SyncResult, Unit>?
) : Function0<Unit> {

    override fun invoke() {
        AccountManager.run {
            AccountManager.initialized = false
            try {
                log("start logout")
                auth.signOut()
                // A null preferences object or a missing key gives "", which takes the else
                // branch.
                val loginType = AccountManager.preferences?.getString("login_type", "") ?: ""
                when (loginType) {
                    "email-password", "firebase_custom_token" -> {
                        logout(AccountManager.LogoutReason.Manual, null, callback)
                    }

                    else -> {
                        // Other providers sign out through the init callback first
                        IAccountInitCallback.notifyLogOut(
                            AccountManager.application!!,
                            loginType,
                            LogoutCallbackWrapper(callback, loginType)
                        )
                    }
                }
            } catch (e: Throwable) {
                log("logout fail , error $e")
                // Any throw, including a null application at the !!, reports ErrorUnknown to the
                // caller instead of propagating.
                callback?.invoke(SyncResult.ErrorUnknown(e))
            }
        }
    }
}
