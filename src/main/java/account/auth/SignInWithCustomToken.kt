/*
 * Signs in to Firebase with a custom token and hands completion to TaskCallbackListener. Errors
 * reach the callback either directly or through AppExecutors.runOnMain.
 */
package account.auth

import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.fenreto.lib.account.AccountManager

class SignInWithCustomToken(
    private val customToken: String,
    private val callback: Function1<AuthResult, Unit>
) : Function0<Unit> {
    override fun invoke() {
        try {
            // A blank or whitespace-only token fails at once with ErrorFirebaseCustomTokenAccount,
            // and the callback is called directly rather than through runOnMain.
            if (customToken.trim().isEmpty()) {
                AccountManager.log("signInWithFirebaseCustomToken customToken is null")
                callback(
                    AuthResult.ErrorFirebaseCustomTokenAccount(
                        Throwable("customToken is null or empty")
                    )
                )
            } else {
                AccountManager.log("start Firebase.signInWithFirebaseCustomToken(customToken)")
                Firebase.auth
                    .signInWithCustomToken(customToken)
                    .addOnCompleteListener(
                        TaskCallbackListener(callback, 0)
                    )
            }
        } catch (e: Throwable) {
            AccountManager.log("Firebase.signInWithFirebaseCustomToken(customToken) error $e")
            // A throw while starting the sign-in is reported as ErrorUnknown through
            // AppExecutors.runOnMain, unlike the blank-token case.
            AppExecutors.runOnMain(PostError(callback, e))
        }
    }
}
