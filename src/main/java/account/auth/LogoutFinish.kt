/*
 * Completes a manual logout from a provider's result. Only an explicit false becomes ErrorUnknown;
 * a null result or true counts as success.
 */
package account.auth

import com.fenreto.lib.account.AccountManager

class LogoutFinish(
    private val result: Pair<Boolean, Throwable?>?,
    private val callback: Function1<SyncResult, Unit>?,
    private val tag: String
) : Function0<Unit> {
    override fun invoke() {
        AccountManager.run {
            val status = AccountManager.LogoutReason.Manual
            if (result != null && !result.first) {
                // When no cause is given, the message names the tag, as in "<tag> logout unknown
                // error".
                val error = result.second ?: Throwable("$tag logout unknown error")
                log("logout fail , error $error")
                logout(status, SyncResult.ErrorUnknown(error), callback)
            } else {
                logout(status, null, callback)
            }
        }
    }
}
