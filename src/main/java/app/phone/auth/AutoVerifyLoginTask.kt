/*
 * Signs in with the handler's credential once it reports AutoVerifyCompleted, handing it to
 * loginWithPhone. Any other state, or a missing credential, is reported to the LoginCallback
 * through postLoginResult instead.
 */
package app.phone.auth

import app.phone.auth.PhoneAuthHandler.LoginCallback

/**
 * 当PhoneAuthHandler的result是
 *
 * [PhoneVerifyResult.AutoVerifyCompleted]
 */
internal class AutoVerifyLoginTask(
    private val handler: PhoneAuthHandler,
    private val callback: LoginCallback
) :
    (() -> Unit) {
    override fun invoke() {
        if (handler.result == PhoneVerifyResult.AutoVerifyCompleted) {
            val credential = handler.credential
            // Reaching here means the state was AutoVerifyCompleted but no credential was stored
            // with it.
            if (credential == null) {
                handler.postLoginResult(
                    callback,
                    VerifyResult.ErrorCredentialIsNull(Throwable("auto credential is null"))
                )
            } else {
                handler.loginWithPhone(callback, credential)
            }
        } else {
            handler.postLoginResult(
                callback,
                VerifyResult.ErrorState(Throwable("${handler.result} must be  PhoneVerifyResult.AutoVerifyCompleted"))
            )
        }

    }

}
