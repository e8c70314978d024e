/*
 * Sealed set of sign-in outcomes, each with a message string. Every error variant wraps a
 * Throwable and builds its message as the variant name, a colon and the throwable's message. When
 * that message is null, Kotlin string concatenation yields "null", as in "ErrorNetwork:null".
 */
package app.auth.google

import com.google.android.gms.auth.api.signin.GoogleSignInAccount

sealed class GoogleSignInResult(val message: String) {
    /**
     * Ok is a singleton with no account attached; callers that need the account receive
     * OKWithGoogleAccount instead.
     */
    object Ok : GoogleSignInResult("OK")
    data class OKWithGoogleAccount(val googleAccount: GoogleSignInAccount) :
        GoogleSignInResult("Google is signed")
    data class ErrorGoogleOAuthId(val t: Throwable) : GoogleSignInResult("ErrorGoogleOAuthId:" + t.message)
    data class ErrorGoogleAccount(val t: Throwable) : GoogleSignInResult("ErrorGoogleAccount:" + t.message)
    data class ErrorInternalWithoutUser(val t: Throwable) : GoogleSignInResult("ErrorInternalWithoutUser:" + t.message)
    data class ErrorNetwork(val t: Throwable) : GoogleSignInResult("ErrorNetwork:" + t.message)
    data class ErrorTooManyRequest(val t: Throwable) : GoogleSignInResult("ErrorTooManyRequest:" + t.message)
    data class ErrorInvalidCredential(val t: Throwable) : GoogleSignInResult("ErrorInvalidCredential:" + t.message)
    data class ErrorInvalidUser(val t: Throwable) : GoogleSignInResult("ErrorInvalidUser:" + t.message)
    data class ErrorNoService(val t: Throwable) : GoogleSignInResult("ErrorNoService:" + t.message)
    data class ErrorGoogle(val t: Throwable) : GoogleSignInResult("ErrorGoogle:" + t.message)
    data class ErrorUnknown(val t: Throwable) : GoogleSignInResult("ErrorUnknown:" + t.message)
}
