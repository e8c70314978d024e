/*
 * Adapts the Google sign-in callback to the coroutine login flow. Each invocation launches
 * LoginByGoogleCoroutine.run in a new MainScope with the stored loginCallback and helper.
 */
package app.login.helper

import app.auth.google.GoogleSignInResult
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class LoginByGoogleResultCallback(
    private val loginCallback: LoginHelper.LoginCallback,
    private val helper: LoginHelper,
) : (GoogleSignInResult) -> Unit {

    override fun invoke(loginResult: GoogleSignInResult) {
        MainScope().launch {
            LoginByGoogleCoroutine.run(
                loginResult,
                loginCallback,
                helper
            )
        }
    }

}
