/*
 * Runs one login attempt from a link carried in an Intent. The presenter parses the link out of
 * the Intent's web extras, and its last path segment and query parameters supply the verify code,
 * session id and A/B fields. The code and a device UUID are exchanged on the IO dispatcher for a
 * custom token through the presenter's model, and the coroutine then suspends while that token is
 * signed in on the main thread. Each of the four exits logs a login_wa_2_end event and a
 * login_event with the elapsed duration, shows a toast and sets the loading state. Success also
 * updates preferences and posts events.
 */
package app.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import account.auth.AppExecutors
import account.auth.AuthResult
import account.auth.SignInWithCustomToken
import app.event.LoginResultEvent
import app.event.WebLauncherTypeEvent
import app.statistics.StatisticsReporter
import com.fenreto.feature.common.sharedpref.HasLoginServer
import com.fenreto.feature.common.sharedpref.LoginFirstSuccessSharePref
import com.fenreto.feature.login.login_wa.LoginWaPresenter
import com.fenreto.lib.account.AccountManager
import appcontext.AppContextHolder
import app.download.DeviceInfo
import app.download.EventBus
import prefs.NotificationPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import login.R
import phoneinfo.ResultStatus

/**
 * The presenter supplies the view, model and toast used for feedback, while the intent is only
 * handed to the presenter's extras parser.
 */
internal class StartLoginByWhatsAppCoroutine(
    private val presenter: LoginWaPresenter,
    private val intent: Intent
) {

    /**
     * 根据 wa 的link获取 CustomToken 来进行登录
     */
    suspend fun startLoginByWhatsApp() {
        // These are monotonic milliseconds; each duration field below is the time from here to the
        // exit that logs it.
        val startTime = SystemClock.elapsedRealtime()
        val extras = presenter.parseWebExtras(intent)
        // The link is the second element of the parsed pair; the first element is not used here.
        val linkUrl = extras.second
        var verifyCode = ""
        var sessionId = ""
        var abTestGroup = ""
        var waLinkType = ""
        val model = (presenter.model as LoginConfigProvider?)
        // Falls back to 0 when the model or its loaded config is null.
        val midImgAbTest = model?.loadLoginConfig()?.midImageAbTestNew ?: 0
        // Any parse failure is swallowed, leaving the fields empty so the blank check below takes
        // the failure exit. For a link whose last path segment is abc and whose query is
        // sId=s1&ab_key=g2, verifyCode is abc, sessionId is s1, abTestGroup is g2 and waLinkType
        // stays empty.
        try {
            val uri = Uri.parse(linkUrl)
            verifyCode = uri.lastPathSegment ?: ""
            sessionId = uri.getQueryParameter("sId") ?: ""
            abTestGroup = uri.getQueryParameter("ab_key") ?: ""
            waLinkType = uri.getQueryParameter("remind") ?: ""
        } catch (ignore: Throwable) {
        }

        // Both the code and the session id are required; if either is blank, the flow stops before
        // any network call and logs a fixed reason.
        val verifyCodeOrSessionEmpty = verifyCode.isBlank() || sessionId.isBlank()
        if (verifyCodeOrSessionEmpty) {
            presenter.view?.setLoading(false)

            presenter.showLoginToast(false)
            val bundle = Bundle().apply {
                putString("link_url", linkUrl)
                putString("sessionId", sessionId)
                putString("verify_code", verifyCode)
                putString("result", "fail")
                putString("reason", "sessionId verifyCode is empty")
            }
            StatisticsReporter.logFirebaseEvent("login_wa_2_end", bundle)
            Bundle().apply {
                putString("type", "fail")
                putString("about", "wa")
                putString("duration", (SystemClock.elapsedRealtime() - startTime).toString())
                putString("fail_reason", "sessionId verifyCode is empty")
                putString("mid_img_ab_test", midImgAbTest.toString())
                putString("abtest_group", abTestGroup)
                putString("abtest_session_id", sessionId)
                putString("abtest_device_id", DeviceInfo.getOrCreateUuid())
                putString("wa_link_type", waLinkType)
            }.also {
                StatisticsReporter.logFirebaseEvent("login_event", it)
            }
            return
        }

        // An absent UUID is sent as an empty string; the analytics bundles call getOrCreateUuid
        // again instead of reusing this value.
        val deviceId = DeviceInfo.getOrCreateUuid() ?: ""
        // The token request runs on the IO dispatcher; the result is null when the presenter has
        // no model, and that case is logged with that reason.
        val customTokenResult = presenter.model?.run {
            withContext(Dispatchers.IO) { getWhatsappLoginCustomTokenCoroutine(verifyCode, deviceId) }
        }
        if (customTokenResult == null) {
            presenter.view?.setLoading(false)
            presenter.showLoginToast(false)
            val bundle = Bundle().apply {
                putString("link_url", linkUrl)
                putString("sessionId", sessionId)
                putString("verify_code", verifyCode)
                putString("result", "fail")
                putString("reason", "model is null")
            }
            StatisticsReporter.logFirebaseEvent("login_wa_2_end", bundle)
            Bundle().apply {
                putString("type", "fail")
                putString("about", "wa")
                putString("duration", (SystemClock.elapsedRealtime() - startTime).toString())
                putString("fail_reason", "model is null")
                putString("mid_img_ab_test", midImgAbTest.toString())
                putString("abtest_group", abTestGroup)
                putString("abtest_session_id", sessionId)
                putString("abtest_device_id", DeviceInfo.getOrCreateUuid())
                putString("wa_link_type", waLinkType)
            }.also {
                StatisticsReporter.logFirebaseEvent("login_event", it)
            }
            return
        }

        // A missing or blank token is treated as a failure reported by the token call, not as a
        // missing model.
        val customToken = customTokenResult.cstomToken?.token

        if (customToken.isNullOrBlank()) {
            val errorMessage = customTokenResult.errorMessage
            // The returned message wins; when it is blank, the toast falls back to the
            // network-error string if the error code is NetworkError, otherwise to the generic
            // failure string.
            val finalErrorMessage = if (errorMessage.isBlank()) {
                val errorResId = if (customTokenResult.errorCode == ResultStatus.NetworkError) {
                    R.string.login_login_fail_net_error
                } else {
                    R.string.login_login_fail
                }
                AppContextHolder.getContext().getString(errorResId)
            } else errorMessage
            presenter.showLoginToast(false, finalErrorMessage)

            val bundle = Bundle().apply {
                putString("link_url", linkUrl)
                putString("sessionId", sessionId)
                putString("verify_code", verifyCode)
                putString("result", "fail")
                putString("reason", customTokenResult.eventErrorReason)
            }
            StatisticsReporter.logFirebaseEvent("login_wa_2_end", bundle)
            Bundle().apply {
                putString("type", "fail")
                putString("about", "wa")
                putString("duration", (SystemClock.elapsedRealtime() - startTime).toString())
                putString("fail_reason", customTokenResult.eventErrorReason)
                putString("mid_img_ab_test", midImgAbTest.toString())
                putString("abtest_group", abTestGroup)
                putString("abtest_session_id", sessionId)
                putString("abtest_device_id", DeviceInfo.getOrCreateUuid())
                putString("wa_link_type", waLinkType)
            }.also {
                StatisticsReporter.logFirebaseEvent("login_event", it)
            }

            // On this exit loading is cleared only after logging, unlike the two earlier exits.
            presenter.view?.setLoading(false)
            return
        }

        // Suspends until the sign-in callback reports, with the sign-in posted to the main thread.
        // The callback must fire exactly once: a second resume throws IllegalStateException, and
        // no resume leaves this coroutine suspended.
        val authResult = suspendCoroutine<AuthResult> { continuation ->
            AppExecutors.runOnMain(
                SignInWithCustomToken(
                    customToken,
                    TokenResultCallback(continuation)
                )
            )
        }

        // Any other AuthResult falls through to the failure exit at the end, which reports its
        // message.
        if (authResult is AuthResult.Ok) {
            presenter.showLoginToast(true)

            val bundle = Bundle().apply {
                putString("link_url", linkUrl)
                putString("sessionId", sessionId)
                putString("verify_code", verifyCode)
                putString("result", "success")
            }
            StatisticsReporter.logFirebaseEvent("login_wa_2_end", bundle)
            Bundle().apply {
                putString("type", "success")
                putString("about", "wa")
                putString("duration", (SystemClock.elapsedRealtime() - startTime).toString())
                putString("mid_img_ab_test", midImgAbTest.toString())
                putString("abtest_group", abTestGroup)
                putString("abtest_session_id", sessionId)
                putString("abtest_device_id", DeviceInfo.getOrCreateUuid())
                putString("wa_link_type", waLinkType)
            }.also {
                StatisticsReporter.logFirebaseEvent("login_event", it)
            }

            // Records that a server login has happened.
            NotificationPrefs.put(HasLoginServer::class.java, true)

            (LoginWaPresenter.pendingExtras ?: Bundle()).also { extras ->
                val isWebLauncher = extras.getBoolean("from_web", false)
                // Extras left by the web launch decide the follow-up. With from_web true, loading
                // stays on and no event is posted. Otherwise a WebLauncherTypeEvent carrying
                // web_url (empty if absent) is posted and loading is cleared. Missing extras act
                // as from_web false.
                val webUrl = extras.getString("web_url") ?: ""
                if (!isWebLauncher) {
                    EventBus.post(WebLauncherTypeEvent::class.java, WebLauncherTypeEvent(webUrl))
                }
                presenter.view?.setLoading(isWebLauncher)
            }
            // Cleared so a later login does not reuse these launch extras.
            LoginWaPresenter.pendingExtras = null

            // Tells subscribers the login succeeded; it is posted after the web-launch handling
            // above.
            EventBus.post(LoginResultEvent::class.java, LoginResultEvent(true))

            // Only a login that finds this flag true sends the attribution event and
            // first_phone_login_success with the signed-in user's id. The flag is then set false
            // so later logins skip this block, and a missing flag counts as false.
            if (NotificationPrefs.get<Boolean>(LoginFirstSuccessSharePref::class.java) == true) {
                Bundle().apply {
                    putString("login_type", "wa")
                    putString("firebase_id", AccountManager.currentUser().userId)
                }.also {
                    StatisticsReporter.trackAdjustEvent("x1s9f5", it, false, null, null, null)
                }
                Bundle().apply {
                    putString("login_type", "wa")
                    putString("firebase_id", AccountManager.currentUser().userId)
                }.also {
                    StatisticsReporter.logFirebaseEvent("first_phone_login_success", it)
                }
                NotificationPrefs.put(LoginFirstSuccessSharePref::class.java, false)
            }

            return
        }

        // Reaching here means sign-in returned a non-Ok result, whose message becomes the logged
        // reason.
        presenter.showLoginToast(false)

        val bundle = Bundle().apply {
            putString("link_url", linkUrl)
            putString("sessionId", sessionId)
            putString("verify_code", verifyCode)
            putString("result", "fail")
            putString("reason", authResult.message)
        }
        StatisticsReporter.logFirebaseEvent("login_wa_2_end", bundle)
        Bundle().apply {
            putString("type", "fail")
            putString("about", "wa")
            putString("duration", (SystemClock.elapsedRealtime() - startTime).toString())
            putString("fail_reason", authResult.message)
            putString("mid_img_ab_test", midImgAbTest.toString())
            putString("abtest_group", abTestGroup)
            putString("abtest_session_id", sessionId)
            putString("abtest_device_id", DeviceInfo.getOrCreateUuid())
            putString("wa_link_type", waLinkType)
        }.also {
            StatisticsReporter.logFirebaseEvent("login_event", it)
        }
        presenter.view?.setLoading(false)
        return
    }

    /**
     * Adapts the sign-in callback to the suspended coroutine by handing each result to resume.
     */
    class TokenResultCallback(private val continuation: Continuation<AuthResult>) : (AuthResult) -> Unit {
        override fun invoke(it: AuthResult) {
            continuation.resume(it)
        }
    }


}
