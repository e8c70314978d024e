/*
 * Starts linking when the verification handler reports automatic completion. It does this by
 * attaching the handler's ready credential to the signed-in Firebase user through linkWithPhone. A
 * wrong state or a null credential is reported through postResult instead.
 */
package app.phone.auth

import app.phone.auth.PhoneAuthHandler.LinkCallback

/**
 * 当PhoneAuthHandler的result是
 *
 * [PhoneVerifyResult.AutoVerifyCompleted]
 */
internal class AutoVerifyLinkTask(
    private val handler: PhoneAuthHandler,
    private val callback: LinkCallback
) :
    (() -> Unit) {
    override fun invoke() {
        // PhoneVerifyResult.AutoVerifyCompleted is an object, so this matches only that singleton;
        // CodeSent or any error class goes to ErrorState.
        if (handler.result == PhoneVerifyResult.AutoVerifyCompleted) {
            val credential = handler.credential
            if (credential == null) {
                handler.postResult(
                    callback,
                    LoginResult.ErrorCredentialIsNull(Throwable("auto credential is null"))
                )
            } else {
                handler.linkWithPhone(callback, credential)
            }
        } else {
            handler.postResult(
                callback,
                LoginResult.ErrorState(Throwable("${handler.result} must be PhoneVerifyResult.AutoVerifyCompleted"))
            )
        }

    }

}
