/*
 * Links an SMS code the user typed to the signed-in user. It only does this after the handler
 * reports CodeSent. The handler's verificationId and smsCode are combined into a
 * PhoneAuthCredential and passed to linkWithPhone. A wrong state, a null id, or a throw while
 * building the credential becomes a LoginResult error.
 */
package app.phone.auth

import com.google.firebase.auth.PhoneAuthProvider
import app.phone.auth.PhoneAuthHandler.LinkCallback

/**
 * 当PhoneAuthHandler的result是
 *
 * [PhoneVerifyResult.CodeSent]
 */
internal class CodeVerifyLinkTask(
    private val handler: PhoneAuthHandler,
    private val callback: LinkCallback,
    private val smsCode: String
) : (() -> Unit) {
    override fun invoke() {
        if (handler.result == PhoneVerifyResult.CodeSent) {
            val verificationId = handler.verificationId
            if (verificationId == null) {
                handler.postResult(
                    callback,
                    LoginResult.ErrorVerificationIdIsNull(Throwable("code verificationId is null"))
                )
            } else {
                // linkWithPhone catches its own failures, so this catch mainly covers
                // PhoneAuthProvider.getCredential; whatever it throws is reported as ErrorUnknown
                // rather than escaping invoke.
                try {
                    val phoneCredential = PhoneAuthProvider.getCredential(verificationId, smsCode)
                    handler.linkWithPhone(callback, phoneCredential)
                } catch (e: Throwable) {
                    handler.postResult(
                        callback, LoginResult.ErrorUnknown(e)
                    )
                }
            }
        } else {
            // Reached for AutoVerifyCompleted too, so an auto-verified handler cannot be completed
            // with a typed code.
            handler.postResult(
                callback,
                LoginResult.ErrorState(Throwable("${handler.result} must be  PhoneVerifyResult.VerifyPhoneCodeSent"))
            )
        }
    }

}
