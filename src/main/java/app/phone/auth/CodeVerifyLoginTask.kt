/*
 * Signs in with an SMS code once the handler reports CodeSent. The stored verificationId and
 * smsCode become a PhoneAuthCredential, which is passed to loginWithPhone. A wrong state, a null
 * verificationId or a throw while building the credential is reported as a VerifyResult error
 * through postLoginResult.
 */
package app.phone.auth

import com.google.firebase.auth.PhoneAuthProvider
import app.phone.auth.PhoneAuthHandler.LoginCallback

/**
 * 当PhoneAuthHandler的result是
 *
 * [PhoneVerifyResult.CodeSent]
 */
internal class CodeVerifyLoginTask(
    private val handler: PhoneAuthHandler,
    private val callback: LoginCallback,
    private val smsCode: String
) : (() -> Unit) {
    override fun invoke() {
        if (handler.result == PhoneVerifyResult.CodeSent) {
            val verificationId = handler.verificationId
            if (verificationId == null) {
                handler.postLoginResult(
                    callback,
                    VerifyResult.ErrorVerificationIdIsNull(Throwable("code verificationId is null"))
                )
            } else {
                try {
                    // The credential depends on the verificationId from the same CodeSent event;
                    // this code only pairs the smsCode with that id.
                    val phoneCredential = PhoneAuthProvider.getCredential(verificationId, smsCode)
                    handler.loginWithPhone(callback, phoneCredential)
                } catch (e: Throwable) {
                    // Any throwable here becomes ErrorUnknown, so the callback still gets exactly
                    // one result instead of invoke throwing.
                    handler.postLoginResult(
                        callback, VerifyResult.ErrorUnknown(e)
                    )
                }
            }
        } else {
            handler.postLoginResult(
                callback,
                VerifyResult.ErrorState(Throwable("${handler.result} must be  PhoneVerifyResult.VerifyPhoneCodeSent"))
            )
        }
    }

}
