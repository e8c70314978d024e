/*
 * Holds one verification outcome and finishes it. For a login, the credential is handed to
 * ProviderRequestTask with a LoginResultListener; for a link, it goes to CredentialSignInTask with
 * a LinkResultListener. Both are posted through MainThreadPoster. Each result path also clears
 * PhoneVerifier's resendToken and resultCallback, so delivering a result ends the current
 * verification.
 */
package app.phone.auth

import com.fenreto.lib.account.phone.CredentialSignInTask
import com.fenreto.lib.account.phone.PhoneImp
import com.fenreto.lib.account.phone.ProviderRequestTask
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential

/**
 * verificationId is meant for the CodeSent case and credential for the AutoVerifyCompleted case;
 * the tasks check that the one they need is non-null.
 */
class PhoneAuthHandler internal constructor(
    val result: PhoneVerifyResult, val verificationId: String?, val credential: PhoneAuthCredential?
) {
    /**
     * The clearing and the callback run together in one posted block, so the verifier state is
     * reset before the caller sees the result.
     */
    internal fun postResult(callback: LinkCallback, result: LoginResult) {
        MainThreadPoster.runOnMainThread {
            PhoneVerifier.resultCallback = null
            PhoneVerifier.resendToken = null
            callback.onLinkResult(result)
        }
    }

    fun interface LinkCallback {
        fun onLinkResult(result: LoginResult)
    }

    fun interface LoginCallback {
        fun onLoginResult(result: VerifyResult)
    }

    /**
     * LoginCallbackTask does the same state clearing as postResult, and also fires the login event
     * when the result is Ok.
     */
    internal fun postLoginResult(callback: LoginCallback,result: VerifyResult) {
        MainThreadPoster.runOnMainThread(
            LoginCallbackTask(
                handler = callback,
                result = result
            )
        )
    }

    /**
     * Failures thrown while setting up the request are caught and reported as ErrorUnknown; the
     * outcome of the request itself reaches the callback through LoginResultListener.
     */
    internal fun loginWithPhone(callback: LoginCallback, phoneCredential: PhoneAuthCredential) {
        try {
            PhoneImp.log("loginPhone start")
            val listener = LoginResultListener(this, callback)
            MainThreadPoster.runOnMainThread(ProviderRequestTask(phoneCredential, listener))
        } catch (e: Throwable) {
            postLoginResult(callback, VerifyResult.ErrorUnknown(e))
        }
    }

    /**
     * Linking needs an already signed-in Firebase user; without one, ErrorNotLogin is posted and
     * no request is made.
     */
    internal fun linkWithPhone(callback: LinkCallback, phoneCredential: PhoneAuthCredential) {
        try {
            val currentUser = FirebaseAuth.getInstance()
            val user = currentUser.currentUser
            if (user == null) {
                postResult(callback, LoginResult.ErrorNotLogin(Throwable("current user is null")))
            } else {
                PhoneImp.log("linkWithPhone start")
                val listener = LinkResultListener(this, callback)
                MainThreadPoster.runOnMainThread(CredentialSignInTask(user, phoneCredential, listener))
            }
        } catch (e: Throwable) {
            postResult(callback, LoginResult.ErrorUnknown(e))
        }
    }

}
