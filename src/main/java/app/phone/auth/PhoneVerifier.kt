/*
 * Receives the phone-verification callbacks and turns each event into a PhoneVerifyResult. A sent
 * code is posted as a CodeSentTask, which saves the resend token and then dispatches CodeSent with
 * its verificationId. Automatic completion dispatches its credential, and failures are mapped by
 * exception type. All dispatches post a VerifyResultDispatcher through MainThreadPoster.
 * resendToken and resultCallback are shared mutable state that PhoneAuthHandler and
 * LoginCallbackTask reset to null.
 */
package app.phone.auth

import com.google.firebase.FirebaseApiNotAvailableException
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.fenreto.lib.account.phone.PhoneImp

internal object PhoneVerifier {
    /**
     * This single instance is shared by every verification request that uses it, and each event
     * becomes exactly one dispatch.
     */
    val verificationCallbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
            PhoneImp.log("verifyPhoneNumber.onCodeSent")
            // The token is not stored here but inside the posted task, so its write happens in the
            // same posted step as the CodeSent dispatch.
            MainThreadPoster.runOnMainThread(CodeSentTask(token, verificationId))
        }

        override fun onVerificationCompleted(credential: PhoneAuthCredential) {
            PhoneImp.log("verifyPhoneNumber.onVerificationCompleted")
            // Only the credential is passed; verificationId stays null for this result.
            dispatchVerifyResult(
                PhoneVerifyResult.AutoVerifyCompleted, credential = credential
            )
        }

        override fun onVerificationFailed(e: FirebaseException) {
            PhoneImp.log("verifyPhoneNumber.onVerificationFailed error $e")
            // Only three failure types are told apart; for example a FirebaseNetworkException is
            // dispatched as ErrorUnknown.
            val result = when (e) {
                is FirebaseAuthInvalidCredentialsException -> PhoneVerifyResult.ErrorInvalidCredential(e)
                is FirebaseTooManyRequestsException -> PhoneVerifyResult.ErrorTooManyRequest(e)
                is FirebaseApiNotAvailableException -> PhoneVerifyResult.ErrorNoService(e)
                else -> PhoneVerifyResult.ErrorUnknown(e)
            }
            dispatchVerifyResult(result)
        }
    }
    /**
     * Set by CodeSentTask and reset to null whenever a login or link result is delivered.
     */
    var resendToken: PhoneAuthProvider.ForceResendingToken? = null
    /**
     * Reset to null together with resendToken by PhoneAuthHandler.postResult and
     * LoginCallbackTask.
     */
    var resultCallback: ((PhoneAuthHandler) -> Unit)? = null


    private class CodeSentTask(
        private val token: PhoneAuthProvider.ForceResendingToken, private val verificationId: String
    ) : (() -> Unit) {
        override fun invoke() {
            // Storing the token before dispatching means whoever receives CodeSent can already
            // find it in resendToken.
            resendToken = token
            dispatchVerifyResult(PhoneVerifyResult.CodeSent, verificationId)
        }
    }

    /**
     * verificationId and credential default to null, so each caller fills only the one its result
     * carries.
     */
    fun dispatchVerifyResult(
        result: PhoneVerifyResult,
        verificationId: String? = null,
        credential: PhoneAuthCredential? = null
    ) {
        MainThreadPoster.runOnMainThread(
            VerifyResultDispatcher(
                result = result,
                verificationId = verificationId,
                credential = credential
            )
        )
    }


}
