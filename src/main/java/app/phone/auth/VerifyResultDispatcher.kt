/*
 * When invoked, wraps the result, verification id and credential in a PhoneAuthHandler and passes
 * it to PhoneVerifier's current callback. It does nothing if no callback is set.
 */
package app.phone.auth

import com.google.firebase.auth.PhoneAuthCredential

class VerifyResultDispatcher(
    private val result: PhoneVerifyResult,
    private val verificationId: String?,
    private val credential: PhoneAuthCredential?,
) : () -> Unit {

  override fun invoke() {
    PhoneVerifier.resultCallback?.invoke(PhoneAuthHandler(result, verificationId, credential))
  }
}
