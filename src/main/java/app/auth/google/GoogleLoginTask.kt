/*
 * Starts a Google sign-in by launching GoogleLoginActivity with an OAuth client id, the autoSignIn
 * flag and a random key. Before the launch, the caller's callback is parked in
 * GoogleImp.pendingCallbacks under that key, so the result can be matched back to it. A blank
 * client id skips the launch, and the callback gets ErrorGoogleOAuthId at once on the calling
 * thread. If the launch throws, a ResultDispatchTask for the same key and an ErrorUnknown result
 * is handed to the main thread.
 */
package app.auth.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.fenreto.lib.account.google.GoogleImp
import com.fenreto.lib.account.google.GoogleLoginActivity
import com.fenreto.lib.account.google.ResultDispatchTask
import java.util.UUID

class GoogleLoginTask(
    private val callback: (GoogleSignInResult) -> Unit,
    private val context: Context,
    private val autoSignIn: Boolean
) {
    fun run() {
        val oAuthId = GoogleImp.googleAuthId.orEmpty()

        // Whitespace-only ids count as blank here, because trim() runs before the emptiness check,
        // while the untrimmed id is what gets sent in the intent.
        if (oAuthId.trim().isEmpty()) {
            GoogleImp.log("loginWithGoogle fail, google oAuthId is invalid")
            callback.invoke(GoogleSignInResult.ErrorGoogleOAuthId(Throwable("google oAuthId is invalid")))
            return
        }

        // The key is a UUID with its dashes removed, leaving 32 hex characters, so each run gets
        // its own slot in pendingCallbacks.
        val uniqueKey = UUID.randomUUID().toString().replace("-", "")
        GoogleImp.pendingCallbacks[uniqueKey] = callback

        try {
            val googleIntent = Intent(context, GoogleLoginActivity::class.java)
                .putExtra("key_key", uniqueKey)
                .putExtra("key_oauth_id", oAuthId)
                .putExtra("key_auto_sign", autoSignIn)
            context.startActivity(googleIntent)

            if (context is Activity) {
                // Passing zero for both animations stops the opening transition when the context
                // is an Activity; other contexts skip this step.
                context.overridePendingTransition(0, 0)
            }
            GoogleImp.log("launch GoogleLoinActivity")
        } catch (th: Throwable) {
            GoogleImp.log("launch GoogleLoinActivity error $th")
            val result = GoogleSignInResult.ErrorUnknown(th)
            MainThreadRunner.runOnMainThread(
                ResultDispatchTask(uniqueKey, result)
            )
        }
    }
}
