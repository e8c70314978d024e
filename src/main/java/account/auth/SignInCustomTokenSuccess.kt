/*
 * Announces a login of type firebase_custom_token, then reports AuthResult.Ok to the callback.
 */
package account.auth

import com.fenreto.lib.account.LoginEvent

class SignInCustomTokenSuccess(
    private val callback: Function1<AuthResult, Unit>
) : Function0<Unit> {
    override fun invoke() {
        LoginEvent.LOGIN_EVENT.dispatchLogin("firebase_custom_token")
        callback(AuthResult.Ok)
    }
}
