package app.phone.auth

import b9.AuthToken

class VerifyResultDispatcher(
    private val state: PhoneVerifyResult,
    private val message: String,
    private val token: AuthToken,
) : () -> Unit {

  override fun invoke() {
    // With no callback registered, the result is dropped.
    PhoneVerifier.resultCallback?.invoke(PhoneAuthHandlerImp(state, message, token))
  }
}
