/*
 * Exchanges a Google ID token for a Firebase credential and signs in with it, reporting one
 * GoogleSignInResult to the callback. Success counts only if AccountManager then reports a
 * logged-in user; in that case a "google" login event is dispatched before the callback gets Ok.
 * Firebase failures are mapped by exception type to specific error variants. Every asynchronous
 * outcome, and any throw during setup, reaches the callback through MainThreadRunner.
 */
package app.auth.google

import account.auth.TaskCallbackListener
import com.fenreto.lib.account.AccountManager
import com.fenreto.lib.account.LoginEvent
import com.fenreto.lib.account.google.GoogleImp
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApiNotAvailableException
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.GoogleAuthProvider

class SignInWithIdTokenTask(
    private val idToken: String,
    private val callback: (GoogleSignInResult) -> Unit,
    private val auth: AccountManager
) {
    fun run() {
        try {
            // This early exit invokes the callback directly on the caller's thread, unlike the
            // other paths, which go through the main thread.
            if (idToken.trim().isEmpty()) {
                GoogleImp.log("signInWithGoogleIdToken googleIdToken is null")
                callback.invoke(GoogleSignInResult.ErrorGoogleAccount(Throwable("googleIdToken is null or empty")))
                return
            }

            // The second argument is the access token; only the ID token is supplied.
            val credential = GoogleAuthProvider.getCredential(idToken, null)
            GoogleImp.log("start Firebase.signInWithCredential(Google)")
            val task = FirebaseAuth.getInstance().signInWithCredential(credential)
            task.addOnCompleteListener(TaskCallbackListener(fun(firebaseTask: Task<*>) {
                if (firebaseTask.isSuccessful) {
                    // A successful task with no logged-in user still counts as a failure and
                    // yields ErrorInternalWithoutUser.
                    if (auth.currentUser().hasLogin) {
                        GoogleImp.log("Firebase.signInWithCredential(Google) success")
                        MainThreadRunner.runOnMainThread {
                            // The login event is dispatched before the callback, inside the same
                            // main-thread block, so listeners see it first.
                            LoginEvent.LOGIN_EVENT.dispatchLogin("google")
                            callback.invoke(GoogleSignInResult.Ok)
                        }
                        return
                    }
                    GoogleImp.log("Firebase.signInWithCredential(Google) success but currentUser is null")
                    MainThreadRunner.runOnMainThread {
                        callback.invoke(
                            GoogleSignInResult.ErrorInternalWithoutUser(
                                Throwable(
                                    "google signIn success but currentUser is null"
                                )
                            )
                        )
                    }
                    return
                }

                GoogleImp.log("Firebase.signInWithCredential(Google) error " + firebaseTask.getException())
                // A failed task with no exception still produces a result: it falls back to a
                // generic FirebaseException and maps to ErrorUnknown.
                val exception = firebaseTask.getException() ?: FirebaseException("firebase unknown error")

                // The first matching branch wins; any Firebase exception not listed, such as a
                // plain FirebaseException, becomes ErrorUnknown.
                val result = when (exception) {
                    is FirebaseApiNotAvailableException -> GoogleSignInResult.ErrorNoService(exception)
                    is FirebaseAuthInvalidUserException -> GoogleSignInResult.ErrorInvalidUser(exception)
                    is FirebaseAuthInvalidCredentialsException -> GoogleSignInResult.ErrorInvalidCredential(exception)
                    is FirebaseNetworkException -> GoogleSignInResult.ErrorNetwork(exception)
                    is FirebaseTooManyRequestsException -> GoogleSignInResult.ErrorTooManyRequest(exception)
                    else -> GoogleSignInResult.ErrorUnknown(exception)
                }
                MainThreadRunner.runOnMainThread {
                    callback.invoke(result)
                }
            }, 1))
        } catch (th: Throwable) {
            GoogleImp.log("Firebase.signInWithCredential(Google) error $th")
            MainThreadRunner.runOnMainThread { callback.invoke(GoogleSignInResult.ErrorUnknown(th)) }
        }
    }
}
