/*
 * Sealed result type for a login attempt: one success object plus error variants that each wrap
 * the causing Throwable, and each carries a name string for logging or display.
 */
package app.phone.auth

/**
 * For error variants, name is the variant label, a colon and t.message, fixed at construction; a
 * throwable with a null message gives, for example, "ErrorNetwork:null", because string
 * concatenation renders null as text.
 */
sealed class LoginResult(val name: String) {
  object Ok : LoginResult("OK")
  data class ErrorNotLogin(val t: Throwable) : LoginResult("ErrorNotLogin:" + t.message)
  data class ErrorNoService(val t: Throwable) : LoginResult("ErrorNoService:" + t.message)
  data class ErrorInvalidUser(val t: Throwable) : LoginResult("ErrorInvalidUser:" + t.message)
  data class ErrorInvalidCredential(val t: Throwable) : LoginResult("ErrorInvalidCredential:" + t.message)
  data class ErrorTooManyRequest(val t: Throwable) : LoginResult("ErrorTooManyRequest:" + t.message)
  data class ErrorNetwork(val t: Throwable) : LoginResult("ErrorNetwork:" + t.message)
  data class ErrorLinkedOther(val t: Throwable) : LoginResult("ErrorLinkedOther:" + t.message)
  data class ErrorInternalWithoutUser(val t: Throwable) : LoginResult("ErrorInternalWithoutUser:" + t.message)
  data class ErrorState(val t: Throwable) : LoginResult("ErrorState:" + t.message)
  data class ErrorVerificationIdIsNull(val t: Throwable) : LoginResult("ErrorVerificationIdIsNull:" + t.message)
  data class ErrorCredentialIsNull(val t: Throwable) : LoginResult("ErrorCredentialIsNull:" + t.message)
  data class ErrorUnknown(val t: Throwable) : LoginResult("ErrorUnknown:" + t.message)
}
