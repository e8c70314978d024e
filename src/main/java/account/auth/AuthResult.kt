/*
 * Lists authentication outcomes as a sealed hierarchy, so a when over AuthResult must cover each
 * case.
 */
package account.auth

sealed class AuthResult(val message: String) {
    object Ok : AuthResult("OK")
    /**
     * The message joins the case name and the cause's message with a colon; a cause with a null
     * message gives, for example, "ErrorInvalidUser:null".
     */
    data class ErrorInvalidUser(val t: Throwable) : AuthResult("ErrorInvalidUser:${t.message}")
    data class ErrorInvalidCredential(val t: Throwable) : AuthResult("ErrorInvalidCredential:${t.message}")
    data class ErrorTooManyRequest(val t: Throwable) : AuthResult("ErrorTooManyRequest:${t.message}")
    data class ErrorUnknown(val t: Throwable) : AuthResult("ErrorUnknown:${t.message}")
    data class ErrorNetwork(val t: Throwable) : AuthResult("ErrorNetwork:${t.message}")
    data class ErrorNoService(val t: Throwable) : AuthResult("ErrorNoService:${t.message}")
    data class ErrorInternalWithoutUser(val t: Throwable) : AuthResult("ErrorInternalWithoutUser:${t.message}")
    data class ErrorFirebaseCustomTokenAccount(val t: Throwable) : AuthResult("ErrorFirebaseCustomTokenAccount:${t.message}")
}
