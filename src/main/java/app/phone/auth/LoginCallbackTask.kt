/*
 * Delivers a phone login result to its LoginCallback. It first clears PhoneVerifier's shared
 * verification state, then fires a login event only for success.
 */
package app.phone.auth

import com.fenreto.lib.account.LoginEvent
import com.fenreto.lib.account.phone.PhoneImp
import app.phone.auth.PhoneAuthHandler.LoginCallback

/**
 * 用于接收通过phone code登录结果的回调
 */
internal class LoginCallbackTask(private val handler: LoginCallback,private val result:VerifyResult) : (() -> Unit) {
    override fun invoke() {
        // Both fields are cleared before the callback runs, so a verification started from inside
        // the callback does not reuse the previous resend token.
        PhoneVerifier.resultCallback = null
        PhoneVerifier.resendToken = null
        handler.onLoginResult(result)
        // The login event follows the callback and fires only for VerifyResult.Ok; errors notify
        // the callback alone.
        if (result == VerifyResult.Ok) {
            LoginEvent.LOGIN_EVENT.dispatchLogin(PhoneImp.LOGIN_TYPE)
        }
    }

}
