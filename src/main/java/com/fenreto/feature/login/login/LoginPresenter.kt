/*
 * Drives the login screen: it fills a LoginView from the login config held by the LoginHelper
 * model, and runs the Google sign-in flow. bindLoginPage reads the config once and passes each
 * text, image, color and policy list to the view. When a field is missing or empty it falls back
 * to a string resource. startGoogleLogin logs a start event and hands a GoogleLoginTask to the
 * main thread. Its completion callback logs the outcome, then either opens phone binding, posts
 * result events on the EventBus, or shows a tip or popup. The model and view are reached through
 * safe casts, so a step is skipped when either has another type.
 */
package com.fenreto.feature.login.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import appcontext.AppContextHolder
import com.fenreto.feature.common.sharedpref.HasLoginServer
import com.fenreto.feature.common.sharedpref.LoginFirstSuccessSharePref
import com.fenreto.lib.account.AccountManager
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import app.solraren.getMainHandler
import app.event.LoginResultEvent
import app.event.WebLauncherTypeEvent
import app.download.EventBus
import app.auth.google.GoogleLoginTask
import app.auth.google.MainThreadRunner
import login.R.string as Strings
import app.login.helper.LoginByGoogleResultCallback
import app.login.helper.LoginHelper
import app.login.helper.LoginView
import mvp.MvpModel
import app.login.policy.PolicyText
import popup.PopupDialog
import prefs.NotificationPrefs
import nav.routes.RouteNavigator
import app.statistics.StatisticsReporter
import java.util.UUID
import kotlin.math.min

/**
 * The model is always the LoginHelper from createModel, but the view and the model are still cast
 * to LoginView and LoginHelper before each use.
 */
class LoginPresenter : PresenterAdapter<LoginView, MvpModel>() {
    /**
     * Kept as one field so the same Runnable instance can be removed from the main handler in
     * onLifecycleDestroy.
     */
    val dismissRunnable: Runnable = Runnable {
        // Ends the splash of a plain launch: the login page is shown.
        (view as? LoginView)?.let {
            it.setButtonEnabled(false)
            bindLoginPage()
        }
    }

    override fun createModel(): MvpModel = LoginHelper()

    /**
     * Returns (from_web, web_url) from the launching intent. A null intent gives (false, ""), and
     * a missing url gives "", so callers never see null.
     */
    fun getWebExtras(intent: Intent?): Pair<Boolean, String> {
        return intent?.let {
            val url = it.getStringExtra("web_url") ?: ""
            val from = it.getBooleanExtra("from_web", false)
            Pair(from, url)
        } ?: Pair(false, "")
    }

    /**
     * True only when the HasLoginServer preference is set and the current account already has a
     * login; if either is false, the result is false.
     */
    fun isLoginServerEnabled(): Boolean {
        val enable = NotificationPrefs.get<Boolean>(HasLoginServer::class.java)
        return enable && AccountManager.instance.currentUser().hasLogin
    }

    /**
     * Reads the login config from the model once and passes every field to the view. Returns with
     * no effect if the model or the view has another type.
     */
    fun bindLoginPage() {
        val model = model as? LoginHelper ?: return

        val config = model.loadLoginConfig()
        val view = view as? LoginView ?: return

        // A missing bgColor, or one that Color.parseColor cannot read such as "#12", ends up as
        // white; a parse failure is caught here.
        view.showProgress(config?.bgColor?.let { raw ->
            try {
                Color.parseColor(raw)
            } catch (error: Throwable) {
                Color.WHITE
            }
        } ?: Color.WHITE)

        view.showToken(config?.topImage ?: "")

        view.showStatus(
            config?.midImageNew ?: "",
            config?.midImageAbTestNew ?: 0
        )

        // orEmpty followed by ifEmpty makes null and "" behave the same: both fall back to the
        // default resource string.
        val msg = config?.loginText.orEmpty().ifEmpty {
            AppContextHolder.getAppContext().getString(Strings.login_login_default)
        }
        view.showMessage(msg)

        val user = config?.loginTextPhone.orEmpty().ifEmpty {
            AppContextHolder.getAppContext().getString(Strings.login_login_phone)
        }
        view.showUserName(user)

        val hint = config?.contactUsText.orEmpty().ifEmpty {
            AppContextHolder.getAppContext().getString(Strings.login_contact_us)
        }
        view.showHint(hint)

        // The config's list is used as is when it is already an ArrayList; otherwise it is copied,
        // so defaults can be appended below.
        val list = config?.policies.orEmpty().let {
            it as? ArrayList<PolicyText> ?: ArrayList(it)
        }
        // With no configured policies, four default entries are built: the first and third without
        // a link, the second and fourth with one. create may return null, and such an entry is
        // skipped, so fewer than four may be added.
        if (list.isEmpty()) {
            val defaults = arrayListOf<PolicyText>()
            PolicyText.create(
                AppContextHolder.getAppContext().getString(Strings.login_login_policy_1),
                null
            )?.let { defaults.add(it) }
            PolicyText.create(
                AppContextHolder.getAppContext().getString(Strings.login_login_policy_2),
                "https://service.example/webapp/term"
            )?.let { defaults.add(it) }
            PolicyText.create(
                AppContextHolder.getAppContext().getString(Strings.login_login_policy_3),
                null
            )?.let { defaults.add(it) }
            PolicyText.create(
                AppContextHolder.getAppContext().getString(Strings.login_login_policy_4),
                "https://service.example/webapp/policy"
            )?.let { defaults.add(it) }
            list.addAll(defaults)
        }

        // This toast text is the first argument of showPhoneOptions, which LoginSecondActivity
        // only stores as the policy view's tag.
        val token = config?.toastText.orEmpty().ifEmpty {
            AppContextHolder.getAppContext().getString(Strings.login_login_toast_default)
        }
        view.showPhoneOptions(token, list)
    }

    /**
     * A random session id ties this login_start event to the login_end event logged in the
     * callback. The start event is logged even when the model is not a LoginHelper; in that case
     * the method returns before any sign-in runs.
     */
    fun startGoogleLogin(activity: Activity, intent: Intent?) {
        val id = UUID.randomUUID().toString()
        StatisticsReporter.logFirebaseEvent("login_start", Bundle().apply {
            putString("type", "google")
            putString("session_id", id)
            putLong("time", System.currentTimeMillis())
        })
        val helper = model as? LoginHelper ?: return
        // GoogleLoginTask's run method is passed as a function reference, so MainThreadRunner
        // invokes the sign-in on the main thread.
        MainThreadRunner.runOnMainThread(
            GoogleLoginTask(
                LoginByGoogleResultCallback(
                    object : LoginHelper.LoginCallback {
                        // Receives the sign-in outcome. A successful sign-in without onAiLogin
                        // opens phone binding and stops. A failure for a new Google user shows a
                        // tip and stops. A success with onAiLogin first posts result events, then,
                        // like any other failure, goes on to log the result and show a popup.
                        override fun onLoginComplete(
                            success: Boolean,
                            code: Int,
                            errorMsg: String,
                            url: String,
                            phone: String,
                            isNewGoogleUser: Boolean,
                            onAiLogin: Boolean,
                            prefix: String,
                            duration: Long
                        ) {
                            // The LoginFirstSuccessSharePref flag is cleared right after these
                            // events, so they are sent at most once for each time the flag is
                            // true.
                            if (success && NotificationPrefs.get<Boolean>(
                                    LoginFirstSuccessSharePref::class.java
                                )
                            ) {
                                StatisticsReporter.trackAdjustEvent(
                                    "x1s9f5",
                                    Bundle().apply {
                                        putString("login_type", "google")
                                        putString("firebase_id", AccountManager.instance.currentUser().userId)
                                    },
                                    false,
                                    null,
                                    null,
                                    null
                                )
                                StatisticsReporter.logFirebaseEvent("first_phone_login_success", Bundle().apply {
                                    putString("login_type", "google")
                                    putString("firebase_id", AccountManager.instance.currentUser().userId)
                                })
                                NotificationPrefs.set(LoginFirstSuccessSharePref::class.java, false)
                            }

                            // For example, prefix "G" with errorMsg "timeout" gives "G_timeout".
                            val msg = "${prefix}_$errorMsg"
                            // Long messages are split into chunks of 95 characters
                            StatisticsReporter.logFirebaseEvent(
                                "login_end",
                                Bundle().apply {
                                    putString("type", "google")
                                    putString("session_id", id)
                                    putLong("time", System.currentTimeMillis())
                                    putString("result", if (success) "success" else "fail")
                                    // With a 200-character msg, message holds characters 0–94,
                                    // message_extra_0 holds 95–189 and message_extra_1 holds
                                    // 190–199. Text beyond 285 characters is not recorded.
                                    putString(
                                        "message",
                                        msg.substring(0, min(msg.length, 95))
                                    )
                                    if (msg.length > 95) {
                                        putString(
                                            "message_extra_0",
                                            msg.substring(
                                                95,
                                                min(msg.length, 190)
                                            )
                                        )
                                    }
                                    if (msg.length > 190) {
                                        putString(
                                            "message_extra_1",
                                            msg.substring(
                                                190,
                                                min(msg.length, 285)
                                            )
                                        )
                                    }
                                    putInt("code", code)
                                    // The url is cut to its first 95 characters; a shorter url is
                                    // kept whole.
                                    putString(
                                        "url",
                                        url.substring(0, min(url.length, 95))
                                    )
                                    putString("user_account", phone)
                                }
                            )
                            StatisticsReporter.logFirebaseEvent("login_event", Bundle().apply {
                                putString("type", if (success) "success" else "fail")
                                putString("about", "google")
                                putString("phone", "")
                                putString("duration", duration.toString())
                                // fail_reason carries the whole prefixed message, not the
                                // 95-character chunks used above.
                                putString("fail_reason", if (success) "" else msg)
                            })

                            (this@LoginPresenter.view as? LoginView)?.showCountdown()

                            // A success without onAiLogin opens the phone login route in
                            // phone_login_bind mode with the web extras, and the callback ends
                            // here.
                            if (success) {
                                if (!onAiLogin) {
                                    RouteNavigator.buildPostcard("/login/login_phone").withString("web_url", getWebExtras(intent).second).withString("page_type", "phone_login_bind").withBoolean("from_web", getWebExtras(intent).first).navigation()
                                    StatisticsReporter.logFirebaseEvent("login_success", Bundle().apply { putString("type", "google") })
                                    return
                                }
                                // The web launcher target is posted only when the login did not
                                // come from the web. setLoading(isFromWeb) lets the view set its
                                // result and close before LoginResultEvent(true) is posted.
                                val extras = getWebExtras(intent)
                                val isFromWeb = extras.first
                                if (!isFromWeb) {
                                    EventBus.post(WebLauncherTypeEvent::class.java, WebLauncherTypeEvent(extras.second))
                                }
                                (this@LoginPresenter.view as? LoginView)?.setLoading(isFromWeb)
                                EventBus.post(LoginResultEvent::class.java, LoginResultEvent(true))
                            }

                            // A new Google user whose sign-in failed gets a tip instead of the
                            // failure popup. The config's googleLoginError is used, with the
                            // resource string as a fallback when it is null or blank.
                            if (!success && isNewGoogleUser) {
                                val config = (this@LoginPresenter.model as? LoginHelper)?.loadLoginConfig()
                                val tip = config?.googleLoginError
                                    ?: AppContextHolder.getAppContext().getString(Strings.google_login_not_exits)
                                val tipText = if (tip.isBlank()) {
                                    AppContextHolder.getAppContext().getString(Strings.google_login_not_exits)
                                } else {
                                    tip
                                }
                                (this@LoginPresenter.view as? LoginView)?.showPassword(tipText)
                                StatisticsReporter.logFirebaseEvent("login_fail", Bundle().apply {
                                    putString("reason", "IsNewGoogleUser")
                                    putString("type", "google")
                                })
                                return
                            }

                            (this@LoginPresenter.view as? LoginView)?.showCountdown()
                            // Logs the result of the remaining cases; a failure reason goes
                            // through StatisticsReporter.truncate with a limit of 90.
                            if (success) {
                                StatisticsReporter.logFirebaseEvent("login_success", Bundle().apply {
                                    putString("type", "google")
                                })
                            } else {
                                StatisticsReporter.logFirebaseEvent("login_fail", Bundle().apply {
                                    putString("reason", StatisticsReporter.truncate(errorMsg, 90))
                                    putString("type", "google")
                                })
                            }
                            // runCatching keeps an exception from show() from escaping the
                            // callback.
                            PopupDialog.create(
                                AppContextHolder.getAppContext(),
                                if (success) Strings.login_login_success else Strings.login_login_fail,
                                0
                            ).dialog.runCatching { show() }
                        }
                    },
                    helper
                ),
                activity,
                false
            )::run
        )
    }

    /**
     * Removes any pending post of dismissRunnable from the main handler, so it cannot bind the
     * page after the presenter is destroyed.
     */
    override fun onLifecycleDestroy(owner: LifecycleOwner) {
        super.onLifecycleDestroy(owner)
        getMainHandler().removeCallbacks(dismissRunnable)
    }
}
