/*
 * Sealed outcome of a phone verification step: Ok or one of the error variants, each holding its
 * Throwable. The name is built from the variant label, a colon and the throwable's message.
 */
package app.phone.auth

/**
 * Mirrors LoginResult's variants except that it has no ErrorNotLogin or ErrorLinkedOther.
 */
sealed class VerifyResult(val name: String) {
  object Ok : VerifyResult("OK")
  data class ErrorNoService(val t: Throwable) : VerifyResult("ErrorNoService:" + t.message)
  data class ErrorInvalidUser(val t: Throwable) : VerifyResult("ErrorInvalidUser:" + t.message)
  data class ErrorInvalidCredential(val t: Throwable) : VerifyResult("ErrorInvalidCredential:" + t.message)
  data class ErrorTooManyRequest(val t: Throwable) : VerifyResult("ErrorTooManyRequest:" + t.message)
  data class ErrorNetwork(val t: Throwable) : VerifyResult("ErrorNetwork:" + t.message)
  data class ErrorInternalWithoutUser(val t: Throwable) : VerifyResult("ErrorInternalWithoutUser:" + t.message)
  data class ErrorState(val t: Throwable) : VerifyResult("ErrorState:" + t.message)
  data class ErrorVerificationIdIsNull(val t: Throwable) : VerifyResult("ErrorVerificationIdIsNull:" + t.message)
  data class ErrorCredentialIsNull(val t: Throwable) : VerifyResult("ErrorCredentialIsNull:" + t.message)
  data class ErrorUnknown(val t: Throwable) : VerifyResult("ErrorUnknown:" + t.message)
}
