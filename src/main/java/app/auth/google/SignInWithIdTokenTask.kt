package app.auth.google

import account.auth.TaskCallbackListener
import appholder.FirebaseAppHolder
import authext.ActivityStateUtil
import autherrors.InvalidCredentialException
import autherrors.InvalidUserException
import b9.r_2
import com.fenreto.lib.account.AccountManager
import com.fenreto.lib.account.LoginEvent
import com.fenreto.lib.account.google.GoogleImp
import errors.NetworkException
import errors.NoServiceException
import errors.TooManyRequestsException
import v8.e_2

class SignInWithIdTokenTask(
    private val idToken: String,
    private val callback: (GoogleSignInResult) -> Unit,
    private val auth: AccountManager
) {
    /**
     * A blank token calls back at once on the calling thread. Every other outcome reaches the
     * callback on the main thread.
     */
    fun run() {
        try {
            // Trimming makes a whitespace-only token count as empty.
            if (idToken.trim().isEmpty()) {
                GoogleImp.log("signInWithGoogleIdToken googleIdToken is null")
                callback.invoke(GoogleSignInResult.ErrorGoogleAccount(Throwable("googleIdToken is null or empty")))
                return
            }

            val credential = r_2(idToken, null)
            GoogleImp.log("start Firebase.signInWithCredential(Google)")
            val task = ActivityStateUtil.auth(FirebaseAppHolder.app).signInWithCredential(credential)
            task.addOnCompleteListener(TaskCallbackListener({ firebaseTask ->
                if (firebaseTask.isSuccessful) {
                    // A successful task alone is not enough. Without a logged-in current user the
                    // result is ErrorInternalWithoutUser.
                    if (auth.currentUser.isLoggedIn) {
                        GoogleImp.log("Firebase.signInWithCredential(Google) success")
                        // The login event is dispatched before the callback, within the same
                        // main-thread run.
                        MainThreadRunner.runOnMainThread {
                            LoginEvent.LOGIN_EVENT.dispatchLogin("google")
                            callback.invoke(GoogleSignInResult.Ok)
                        }
                        return@TaskCallbackListener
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
                    return@TaskCallbackListener
                }

                GoogleImp.log("Firebase.signInWithCredential(Google) error " + firebaseTask.getException())
                // A failed task can report no exception, so a fallback is made and the result
                // always carries a throwable.
                val exception = firebaseTask.getException() ?: e_2("firebase unknown error")

                // The first matching type wins. Anything unlisted becomes ErrorUnknown.
                val result = when (exception) {
                    is NoServiceException -> GoogleSignInResult.ErrorNoService(exception)
                    is InvalidUserException -> GoogleSignInResult.ErrorInvalidUser(exception)
                    is InvalidCredentialException -> GoogleSignInResult.ErrorInvalidCredential(exception)
                    is NetworkException -> GoogleSignInResult.ErrorNetwork(exception)
                    is TooManyRequestsException -> GoogleSignInResult.ErrorTooManyRequest(exception)
                    else -> GoogleSignInResult.ErrorUnknown(exception)
                }
                MainThreadRunner.runOnMainThread {
                    callback.invoke(result)
                }
            }, 1))
        } catch (th: Throwable) {
            // Setup failures, such as building the credential, also end as ErrorUnknown on the
            // main thread.
            GoogleImp.log("Firebase.signInWithCredential(Google) error $th")
            MainThreadRunner.runOnMainThread { callback.invoke(GoogleSignInResult.ErrorUnknown(th)) }
        }
    }
}
