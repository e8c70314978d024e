/*
 * Completes a Google login once the id-token sign-in reports back. A failed sign-in triggers a
 * logout and reports failure. Otherwise the app login runs on IO; accounts with a phone provider
 * then also renew on IO and save the renewal outcome under HasLoginServer. Each path ends in one
 * onLoginComplete call whose stage label names the last step reached: signInWithGoogleIdToken,
 * loginInIO, checkIsBindPhone or renewIO.
 */
package app.login.helper

import app.auth.google.GoogleSignInResult
import com.fenreto.feature.common.sharedpref.HasLoginServer
import com.fenreto.lib.account.AccountManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import prefs.NotificationPrefs
import account.auth.AppExecutors
import account.auth.Logout

internal object LoginByGoogleSignInCoroutine {
    suspend fun run(
        loginResult: GoogleSignInResult,
        loginCallback: LoginHelper.LoginCallback,
        t: GoogleSignInResult,
        startTime: Long,
        helper: LoginHelper
    ) {
        // The cast expects t to be the OKWithGoogleAccount that LoginByGoogleCoroutine
        // type-checked before passing it here.
        val phone = (t as GoogleSignInResult.OKWithGoogleAccount).googleAccount.id ?: ""
        // Success means equality with GoogleSignInResult.Ok; any other value, including
        // OKWithGoogleAccount, takes the failure path.
        if (loginResult != GoogleSignInResult.Ok) {
            // 谷歌登录失败，释放还没释放的登录信息
            val accountMgr = AccountManager
            AppExecutors.runOnMain(Logout(null))

            loginCallback.onLoginComplete(
                false,
                -1,
                loginResult.message,
                "",
                phone,
                false,
                false,
                "signInWithGoogleIdToken",
                System.currentTimeMillis() - startTime
            )
            return
        }

        val loginIOAuth = withContext(Dispatchers.IO) {
            LoginInIoCoroutine(helper).execute()
        }
        // A failed IO login passes on that step's code, message and url with stage "loginInIO".
        if (!loginIOAuth.success) {
            loginCallback.onLoginComplete(
                false,
                loginIOAuth.code,
                loginIOAuth.message,
                loginIOAuth.url,
                phone,
                false,
                false,
                "loginInIO",
                System.currentTimeMillis() - startTime
            )
            return
        }

        // Without a phone provider, the login is reported as complete with code 0 and no renewal,
        // and the seventh argument stays false.
        if (!AccountManager.hasPhoneProvider()) {
            loginCallback.onLoginComplete(
                true,
                0,
                "",
                "",
                phone,
                false,
                false,
                "checkIsBindPhone",
                System.currentTimeMillis() - startTime
            )
            return
        }

        val renewIOAuth = withContext(Dispatchers.IO) {
            RenewIoCoroutine(helper).execute()
        }

        // The renewal's success is both saved as HasLoginServer and reported, so a failed renewal
        // stores false even though the IO login succeeded; only this report sets the seventh
        // argument to true.
        NotificationPrefs.save(
            HasLoginServer::class.java,
            renewIOAuth.success,
        )

        loginCallback.onLoginComplete(
            renewIOAuth.success,
            renewIOAuth.code,
            renewIOAuth.message,
            renewIOAuth.url,
            phone,
            false,
            true,
            "renewIO",
            System.currentTimeMillis() - startTime
        )

    }
}
