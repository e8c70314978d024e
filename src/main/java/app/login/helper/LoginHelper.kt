/*
 * Gathers the login helpers: result holders for the account and phone checks, an error-message
 * resolver, loading of the login page config from remote config, and the phone login flow.
 * loginByPhone runs two steps in order, a login and then a renew, each on the IO dispatcher. It
 * reports to a LoginCallback from the main scope. The renew step only runs when the login step
 * succeeds, and its outcome is also saved through NotificationPrefs.
 */
package app.login.helper

import app.login.policy.LoginPageConfig
import com.fenreto.feature.common.sharedpref.HasLoginServer
import com.fenreto.feature.login.data.LoginRemoteExpressionJsonAdapter
import com.fenreto.feature.login.network.response_data.AccountExistsExpression
import com.fenreto.feature.login.network.response_data.PhoneNumStatusExpression
import faq.config.RemoteConfigHelper
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import prefs.NotificationPrefs
import base.BaseAction

class LoginHelper : BaseAction() {

    companion object {
        @JvmStatic
        fun resolveErrorMessage(helper: LoginHelper, rawErr: String, serviceError: Pair<Int, String?>?): String {
            var resolved = rawErr
            if (serviceError != null) {
                resolved = "service-error-${serviceError.first}-${serviceError.second}"
            } else if (resolved.isEmpty()) {
                resolved = "response body is empty"
            }
            return resolved
        }
    }

    /**
     * Defaults of -1 and empty strings stay in place until a job fills them; the check jobs set
     * errorCode to 0 only on success.
     */
    data class CheckHasLoginByGoogleResult(
        var accountExistsExpression: AccountExistsExpression? = null,
        var errorCode: Int = -1,
        var errReason: String = "",
        var url: String = "",
    )

    data class CheckPhoneNumStatusResult(
        var phoneNumStatusExpression: PhoneNumStatusExpression? = null,
        var errorCode: Int = -1,
        var errReason: String = "",
        var url: String = "",
    )

    data class CheckPhoneHasBeanBindResult(
        var accountExistsExpression: AccountExistsExpression? = null,
        var errorCode: Int = -1,
        var errReason: String = "",
        var url: String = "",
    )

    fun loadLoginConfig(): LoginPageConfig? {
        val raw = RemoteConfigHelper.getString(RemoteConfigHelper.StringConfigKey.LoginConfig)
        /**
         * A malformed or missing JSON string yields a null remote value instead of an exception,
         * and fromRemote builds the config from that.
         */
        val remote = runCatching {
            LoginRemoteExpressionJsonAdapter(Moshi.Builder().build()).fromJson(raw)
        }.getOrNull()
        return LoginPageConfig.fromRemote(remote)
    }

    /**
     * The returned Job lets the caller cancel the flow; the callback runs on the main thread
     * because MainScope uses the main dispatcher.
     */
    fun loginByPhone(loginCallback: LoginCallback): Job = MainScope().launch {
        val loginResult = withContext(Dispatchers.IO) {
            LoginInIoCoroutine(this@LoginHelper).execute()
        }
        if (!loginResult.success) {
            // A failed login reports needRenewLogin false and scene "loginInIO", and skips the
            // renew step.
            loginCallback.onLoginComplete(
                false,
                loginResult.code,
                loginResult.message,
                loginResult.url,
                "",
                false,
                false,
                "loginInIO",
                0
            )
            return@launch
        }

        val renewResult = withContext(Dispatchers.IO) {
            RenewIoCoroutine(this@LoginHelper).execute()
        }

        // Records the renew outcome before the callback fires.
        NotificationPrefs.loggedInSuccess(HasLoginServer::class.java, renewResult.success)
        loginCallback.onLoginComplete(
            renewResult.success,
            renewResult.code,
            renewResult.message,
            renewResult.url,
            "",
            false,
            true,
            "renewIO",
            0
        )
    }

    interface LoginCallback {
        fun onLoginComplete(
            result: Boolean,
            code: Int,
            message: String,
            url: String,
            lastErrorDesc: String,
            canRetryInBackground: Boolean,
            needRenewLogin: Boolean,
            loginTriggerScene: String,
            cacheReason: Long,
        )
    }

    data class RenewResult(
        var success: Boolean = false,
        var message: String = "",
        var code: Int = -1,
        var url: String = "",
    )

    data class LoginResult(
        var success: Boolean = false,
        var message: String = "",
        var code: Int = -1,
        var url: String = "",
    )
}
