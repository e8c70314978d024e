/*
 * Turns a Google sign-in result into an app login. It rejects results without a Google account or
 * account id, then asks the server on IO whether this Google account is already known. A new user
 * is logged out and reported; otherwise the id token is signed in on the main thread. That
 * sign-in's callback continues in LoginByGoogleSignInCoroutine on a new MainScope coroutine, so
 * this run returns before the login finishes. Each early exit reports through onLoginComplete with
 * a stage label and the elapsed milliseconds.
 */
package app.login.helper

import app.auth.google.GoogleSignInResult
import app.auth.google.MainThreadRunner
import app.auth.google.SignInWithIdTokenTask
import com.fenreto.lib.account.AccountManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import account.auth.AppExecutors
import account.auth.Logout

internal object LoginByGoogleCoroutine {

    suspend fun run(
        t: GoogleSignInResult,
        loginCallback: LoginHelper.LoginCallback,
        helper: LoginHelper
    ) {
        // Any result other than OKWithGoogleAccount ends here with code -1, the result's message,
        // stage "googleLogin" and an elapsed time of 0, since timing has not started yet.
        val signedInWithGoogle = t as? GoogleSignInResult.OKWithGoogleAccount
            ?: return loginCallback.onLoginComplete(
                false,
                -1,
                t.message,
                "",
                "",
                false,
                false,
                "googleLogin",
                0
            )

        val id = signedInWithGoogle.googleAccount.id
        // A null or blank Google account id is treated the same way as a failed sign-in.
        if (null == id || id.isBlank()) {
            return loginCallback.onLoginComplete(
                false,
                -1,
                t.message,
                "",
                "",
                false,
                false,
                "googleLogin",
                0
            )
        }

        val startTime = System.currentTimeMillis()
        // The Google account id is reported as the phone argument on every later callback.
        val phone = signedInWithGoogle.googleAccount.id ?: ""

        // The server looks the account up by its email.
        val hasLoginByGoogle = withContext(Dispatchers.IO) {
            CheckHasLoginByGoogleJob(signedInWithGoogle.googleAccount.email ?: "").execute()
        }
        val accountExistsExpression = hasLoginByGoogle.accountExistsExpression
        // A missing expression means the check itself failed, so its errorCode, errReason and url
        // are passed on.
        if (null == accountExistsExpression) {
            loginCallback.onLoginComplete(
                false,
                hasLoginByGoogle.errorCode,
                hasLoginByGoogle.errReason,
                hasLoginByGoogle.url,
                phone,
                false,
                false,
                "checkHasLoginByGoogle",
                System.currentTimeMillis() - startTime
            )
            return
        }

        val hasLoginByGoogleOnServer = accountExistsExpression.data
        // Only a data value equal to false counts as a new user; any other value goes on to the
        // id-token sign-in.
        if (hasLoginByGoogleOnServer == false) {
            val accountMgr = AccountManager
            // Logout is handed to AppExecutors.runOnMain before the new-user report, which is the
            // only report here with true as its sixth argument.
            AppExecutors.runOnMain(Logout(null))

            loginCallback.onLoginComplete(
                false,
                -1,
                "is new google user",
                "",
                phone,
                true,
                false,
                "checkHasLoginByGoogle",
                System.currentTimeMillis() - startTime
            )
            return
        }

        // The task's run is passed as a function reference, so MainThreadRunner starts it; the
        // callback passes the original t and startTime on, so the reported time covers the whole
        // login.
        MainThreadRunner.runOnMainThread(
            SignInWithIdTokenTask(
                signedInWithGoogle.googleAccount.idToken ?: "",
                { signLoginResult ->
                    MainScope().launch {
                        LoginByGoogleSignInCoroutine.run(
                            signLoginResult,
                            loginCallback,
                            t,
                            startTime,
                            helper
                        )
                    }
                },
                AccountManager
            )::run
        )

    }


}
