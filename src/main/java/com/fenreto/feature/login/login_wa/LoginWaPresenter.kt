/*
 * Drives the WhatsApp login screens. It fetches a login link through the repository, records
 * timing and failure events, and shows toasts. It also fills the login page from the loaded config
 * and falls back to built-in texts and policies. The shared pendingExtras carry intent extras from
 * handleDeepLink to timeoutTask and to the phone login route. timeoutTask must be removed from the
 * main handler on destroy so it cannot run afterwards.
 */
package com.fenreto.feature.login.login_wa

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import appcontext.AppContextHolder as NipAppContext
import com.fenreto.feature.common.sharedpref.HasLoginServer
import com.fenreto.lib.account.AccountManager
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import app.download.DeviceInfo
import app.download.EventBus
import app.event.WebLauncherTypeEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import login.R
import app.login.policy.PolicyText
import app.login.fetchWhatsappLoginVerifyCode
import app.login.LoginConfigProvider
import app.login.LoginWaRepository
import app.login.LoginWaView
import mvp.MvpModel
import mvp.MvpView
import phoneinfo.ResultStatus
import prefs.NotificationPrefs
import nav.routes.RouteNavigator
import app.statistics.StatisticsReporter
import app.solraren.getMainHandler
import popup.PopupDialog

class LoginWaPresenter : PresenterAdapter<LoginWaView, LoginConfigProvider>() {
    companion object {
        /**
         * Shared across all instances. It is written only by handleDeepLink for non-native links
         * and stays until overwritten. A null value gives an empty web_url in timeoutTask.
         */
        var pendingExtras: Bundle? = null
    }

    /**
     * Ends the splash of a plain launch: a logged-in user goes on to the web page, anyone else
     * gets the login page.
     */
    val timeoutTask = Runnable {
        // Nothing happens when no view is attached.
        val view = view as LoginWaView? ?: return@Runnable
        if (isLoginServerAvailable()) {
            EventBus.post(WebLauncherTypeEvent::class.java, WebLauncherTypeEvent(pendingExtras?.getString("web_url") ?: ""))
            view.setLoading(false)
        } else {
            // Code input is disabled before the login page is filled from config.
            view.setCodeInputEnabled(false)
            updateLoginPage()
        }
    }

    override fun createModel(): LoginConfigProvider {
        return LoginConfigProvider()

    }

    /**
     * Any exception from parsing the link or navigating is swallowed by runCatching.
     */
    fun handleDeepLink(link: String, newIntent: Intent?) {
        runCatching {
            val uri = Uri.parse(link)
            val path = uri.path
            // The `== true` check sends a link with a null path to the else branch, as for any
            // non-native path.
            if (path?.startsWith("/app/login/native") == true) {
                // A native login link opens the wait page with the intent's extras
                val extras = newIntent?.extras
                RouteNavigator.buildPostcard("/login/login_wait")
                    .with(extras)
                    .navigation()
            } else {
                // Kept for the phone login page
                pendingExtras = newIntent?.extras
            }
        }
    }

    /**
     * Times the repository call, which runs on the IO dispatcher. A missing session id falls back
     * to the given one, and a missing group falls back to "none". A blank link counts as failure,
     * which shows a toast and logs two events. Otherwise a preload event is logged: a 320 ms call
     * gives result "true", an 800 ms call gives "false".
     */
    suspend fun fetchWhatsAppLoginCode(sessionId: String, abTestGroup: String): WaLoginCodeResult {
        val startAt = SystemClock.elapsedRealtime()
        val repository = LoginWaRepository.get()
        val result = withContext(Dispatchers.IO) {
            repository.fetchWhatsappLoginVerifyCode(sessionId)
        }
        val duration = SystemClock.elapsedRealtime() - startAt

        val verifyCode = result.verifyCode
        val url = verifyCode?.url
        val returningSessionId = verifyCode?.sessionId ?: sessionId
        val returningAbTestGroup = verifyCode?.abKey ?: "none"

        return if (url.isNullOrBlank()) {
            val error = result.errorMessage
            // A blank server message is replaced by the network-error string when errorCode is
            // NetworkError, and by the generic failure string otherwise.
            val err = if (error.isBlank()) {
                NipAppContext.getAppContext().getString(
                    if (result.errorCode == ResultStatus.NetworkError) {
                        R.string.login_login_fail_net_error
                    } else {
                        R.string.login_login_fail
                    }
                )
            } else {
                error
            }

            showLoginToast(false, err)
            Bundle().apply {
                putString("sessionId", sessionId)
                putString("return_sessionId", returningSessionId)
                putString("result", "fail")
                putString("reason", result.eventErrorReason)
                StatisticsReporter.logFirebaseEvent("login_wa_1_end", this)
            }

            // 在eventLog上报
            Bundle().apply {
                putString("type", "begin")
                putString("about", "wa")
                putString("result", "fail")
                putString("fail_reason", result.eventErrorReason)
                putString("mid_img_ab_test", abTestGroup)
                putString("abtest_group", returningAbTestGroup)
                putString("abtest_session_id", returningSessionId)
                putString("abtest_device_id", DeviceInfo.getOrCreateUuid())

                StatisticsReporter.logFirebaseEvent("login_event", this)
            }
            // A failed result always carries an empty link.
            WaLoginCodeResult(false, returningSessionId, "", returningAbTestGroup)
        } else {
            // 发送拉去欢迎页+验证码的耗时(成功)
            val isHit = duration < 500
            Bundle().apply {
                putString("sessionId", sessionId)
                putString("return_sessionId", returningSessionId)
                putString("result", "$isHit")
                putString("duration", "$duration")
                StatisticsReporter.logFirebaseEvent("login_wa_preload_hit", this)
            }
            WaLoginCodeResult(true, returningSessionId, url, returningAbTestGroup)
        }
    }

    /**
     * linkUrl is empty when success is false. fetchWhatsAppLoginCode never passes a null
     * abTestGroup.
     */
    class WaLoginCodeResult(
        val success: Boolean,
        val sessionId: String,
        val linkUrl: String,
        val abTestGroup: String?
    )

    /**
     * Gives (false, "") for a null intent. A missing web_url extra becomes "", and a missing
     * from_web extra becomes false.
     */
    fun parseWebExtras(newIntent: Intent?): Pair<Boolean, String> {
        return newIntent?.let {
            it.getBooleanExtra("from_web", false) to (it.getStringExtra("web_url") ?: "")
        } ?: (false to "")
    }

    /**
     * Both the stored HasLoginServer flag and a logged-in current user are required.
     */
    fun isLoginServerAvailable(): Boolean {
        return NotificationPrefs.getFlag<Boolean>(HasLoginServer::class.java) &&
                AccountManager.currentUser().hasLogin
    }

    /**
     * Returns null only when there is no model, and Unit otherwise, even with no view attached. A
     * null config is allowed, because every field read below has a default.
     */
    fun updateLoginPage(): Unit? {
        return (this.model as LoginConfigProvider?)?.let { provider ->
            val config = provider.loadLoginConfig()
            (view as LoginWaView?)?.apply {
                // Color.parseColor throws on a malformed string, so an invalid bgColor falls back
                // to white.
                val botButton = try {
                    Color.parseColor(config?.bgColor ?: "#FFFFFF")
                } catch (e: Throwable) {
                    Color.WHITE
                }
                showErrorCode(botButton)
                showError(config?.topImage ?: "")
                showCountdown(config?.midImageNew ?: "", config?.midImageAbTestNew ?: 0)

                // An empty or missing contact-us text falls back to the built-in one.
                val icon = (config?.contactUsText)?.takeIf { it.isNotEmpty() }
                    ?: NipAppContext.getAppContext().getString(R.string.login_contact_us)
                showMessage(icon)
                val protocol = config?.policies ?: arrayListOf()
                // The four default policies are used only when the config supplies none. A create
                // call returning null simply leaves that entry out.
                if (protocol.isEmpty()) {
                    val policies = arrayListOf<PolicyText>()
                    val factory = PolicyText
                    factory.create(
                        NipAppContext.getAppContext().getString(R.string.login_login_policy_1),
                        null
                    )?.let { policies += it }

                    factory.create(
                        NipAppContext.getAppContext().getString(R.string.login_login_policy_2),
                        "https://app.example/webapp/term"
                    )?.let { policies += it }

                    factory.create(
                        NipAppContext.getAppContext().getString(R.string.login_login_policy_3),
                        null
                    )?.let { policies += it }

                    factory.create(
                        NipAppContext.getAppContext().getString(R.string.login_login_policy_4),
                        "https://app.example/webapp/policy"
                    )?.let { policies += it }
                    // The defaults are appended into protocol itself, so the same list is what
                    // showAccountList receives.
                    protocol += policies
                }
                // An empty or missing toastText falls back to the built-in default text.
                showAccountList(
                    (config?.toastText)?.takeIf { it.isNotEmpty() }
                        ?: NipAppContext.getAppContext().getString(R.string.login_login_toast_default),
                    protocol
                )
            }
            Unit
        }
    }

    /**
     * On success the given text is ignored and the fixed success string is shown. On failure the
     * text is used unless blank, and a toast_show event is logged.
     */
    fun showLoginToast(success: Boolean, text: String = "") {
        val string = if (success) {
            NipAppContext.getAppContext().getString(R.string.login_login_success)
        } else if (text.isBlank()) {
            NipAppContext.getAppContext().getString(R.string.login_login_fail)
        } else {
            text
        }

        if (!success) {
            Bundle().apply {
                putString("type", "login")
                putString("about", "fail_toast")
                putString("content", string)
                StatisticsReporter.logFirebaseEvent("toast_show", this)
            }
        }

        val popup = PopupDialog.makeText(
            NipAppContext.getAppContext(),
            string, Toast.LENGTH_LONG
        )
        // Any exception thrown while showing the toast is caught and ignored.
        try {
            popup.toast.show()
        } catch (e: Throwable) {
        }
    }

    override fun onLifecycleDestroy(owner: LifecycleOwner) {
        super.onLifecycleDestroy(owner)
        // Removes any pending timeoutTask from the main handler so it does not fire once the owner
        // is destroyed.
        getMainHandler().removeCallbacks(timeoutTask)
    }
}
