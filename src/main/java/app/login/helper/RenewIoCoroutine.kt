/*
 * Renews the account over a blocking call and turns the reply into LoginHelper.RenewResult. It
 * follows the login flow's steps but has no token or stored user info. The URL is read from the
 * original call and a clone is executed. Non-IO errors go to Crashlytics, and failure messages
 * pass through LoginHelper.resolveErrorMessage.
 */
package app.login.helper

import android.util.Log
import app.account.api.AccountApi
import app.network2.ApiClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fenreto.feature.login.network.response_data.CommonExpression
import java.io.IOException

/**
 * 续期接口
 */
class RenewIoCoroutine(private val helper: LoginHelper) {
    /**
     * This is a blocking network call, so it runs off the main thread.
     */
    fun execute(): LoginHelper.RenewResult {
        var errorMsg = ""
        val response = LoginHelper.RenewResult()
        val queryCall = ApiClient.Main[AccountApi::class].renewAccount()
        try {
            val request = queryCall.request() ?: throw NullPointerException("null cannot be cast to non-null type okhttp3.Request")
            response.url = request.url.toString()
        } catch (throwable: Throwable) {
        }
        val clonedQueryCall = queryCall.clone()
        var throwable: Throwable? = null
        var commonRsp: CommonExpression?
        try {
            commonRsp = clonedQueryCall.execute().body()
        } catch (e: IOException) {
            commonRsp = null
            errorMsg = e.message ?: e.toString()
        } catch (e: Throwable) {
            commonRsp = null
            errorMsg = e.message ?: e.toString()
            throwable = e
        }
        if (throwable != null) {
            try {
                FirebaseCrashlytics.getInstance().recordException(throwable!!)
            } catch (throwable: Throwable) {
            }
        }
        // A missing body counts as failure, and the code below falls back to -1.
        val isSuccess = if (commonRsp != null) commonRsp.success else false
        if (!isSuccess) {
            val status = if (commonRsp != null) Pair(commonRsp.code, commonRsp.msg) else null
            // When a body arrived, status carries the server code and msg; otherwise it is null
            // and only the exception text is passed on.
            errorMsg = LoginHelper.resolveErrorMessage(helper, errorMsg, status)
        }
        Log.i("Zaldero", "startToLoginService : $isSuccess , errorMsg = $errorMsg")
        response.success = isSuccess
        response.message = errorMsg
        response.code = if (commonRsp != null) commonRsp.code else -1
        return response
    }
}
