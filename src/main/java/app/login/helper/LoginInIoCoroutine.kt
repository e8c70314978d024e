/*
 * Logs in with an ID token. It suspends until AccountManager's callback delivers the token, sends
 * the token in a blocking login call, and turns the reply into a LoginHelper.LoginResult. It also
 * stores the reseller fields of the reply as JSON in NotificationPrefs, whether or not login
 * succeeds. Request errors are caught and reported through the result's message and code instead
 * of being thrown.
 */
package app.login.helper

import android.util.Log
import app.account.api.AccountApi
import app.network2.ApiClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fenreto.feature.common.event.UserInfoOnServerSharePre
import com.fenreto.feature.common.network.response_data.UserPhoneResponseExpression
import com.fenreto.feature.login.network.request_data.LoginRequest
import com.fenreto.lib.account.AccountManager
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import login.params.ClientInfo
import org.json.JSONObject
import prefs.NotificationPrefs

/**
 * 登录接口, requestIdToken 是异步回调, 在suspendCoroutine内等待 idToken
 */
class LoginInIoCoroutine(private val helper: LoginHelper) {

    /**
     * Resumes the suspended login with idToken and ignores errorMsg, so a failed token request
     * goes on with whatever token string it passes. It must fire only once, because a continuation
     * cannot be resumed twice.
     */
    class IdTokenCallback(private val continuation: Continuation<String>) : Function2<String, String, Unit> {
        override fun invoke(idToken: String, errorMsg: String) {
            continuation.resume(idToken)
        }
    }

    suspend fun execute(): LoginHelper.LoginResult {
        var errorMsg = ""
        val response = LoginHelper.LoginResult()

        val idToken: String = suspendCoroutine { continuation ->
            AccountManager.instance.requestIdToken(false, IdTokenCallback(continuation))
        }
        val queryCall = ApiClient.Main[AccountApi::class].login(LoginRequest(idToken))
        try {
            // The request is read only to record its URL; a failure here is swallowed and leaves
            // url unset. The clone below is the call actually executed.
            val request = queryCall.request() ?: throw NullPointerException("null cannot be cast to non-null type okhttp3.Request")
            response.url = request.url.toString()
        } catch (throwable: Throwable) {
        }
        val clonedQueryCall = queryCall.clone()
        var commonRsp: UserPhoneResponseExpression?
        var throwable: Throwable? = null
        try {
            // A null body counts as failure later, and the result code becomes -1.
            commonRsp = clonedQueryCall.execute().body()
        } catch (e: IOException) {
            commonRsp = null
            errorMsg = e.message ?: e.toString()
        } catch (e: Throwable) {
            commonRsp = null
            errorMsg = e.message ?: e.toString()
            throwable = e
        }
        // Only non-IO errors reach Crashlytics; IO errors just set errorMsg.
        if (throwable != null) {
            try {
                FirebaseCrashlytics.getInstance().recordException(throwable!!)
            } catch (throwable: Throwable) {
            }

        }
        val isLoginSuccess = if (commonRsp != null) commonRsp.success else false
        // 更新UserInfoOnServerSharePre
        var info = commonRsp?.data
        var clientInfo: ClientInfo? = null
        try {
            // This is built even with no reply, in which case every argument is null.
            clientInfo = ClientInfo(info?.reseller_name, info?.reseller_phone_number, info?.bound_reseller_phone_number, info?.pic_whatsapp_id)
        } catch (throwable: Throwable) {
        }

        // If clientInfo is null, the !! throws and json becomes null. Kotlin's nullable toString
        // then stores the text "null".
        NotificationPrefs.getInstance().putString(UserInfoOnServerSharePre::class.java, run {
            val json: JSONObject? = try {
                JSONObject().apply {
                    put("name", clientInfo!!.id)
                    put("reseller_phone_number", clientInfo!!.region)
                    put("bound_phone_number", clientInfo!!.nickname)
                    put("pic_whatsapp_id", clientInfo!!.phone)
                }
            } catch (throwable2: Throwable) {
                null
            }

            var str = ""
            try {
                str = json.toString()
            } catch (throwable2: Throwable) {
            }

            str
        })


        if (!isLoginSuccess) {
            // status is null when no body arrived, so resolveErrorMessage has only the exception
            // text.
            val status = if (commonRsp != null) Pair(commonRsp.code, commonRsp.msg) else null
            errorMsg = LoginHelper.resolveErrorMessage(helper, errorMsg, status)
        }
        Log.i("Zaldero", "startToLoginService : $isLoginSuccess , errorMsg = $errorMsg")
        response.success = isLoginSuccess
        response.message = errorMsg
        response.code = if (commonRsp != null) commonRsp.code else -1
        return response
    }
}
