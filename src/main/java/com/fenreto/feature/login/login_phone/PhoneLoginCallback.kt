/*
 * Completes a phone login once the code is verified and LoginHelper reports the server result. The
 * first success on the device is reported once to both trackers and then the shared preference
 * flag is cleared. Every result logs login_end with the presenter's sessionId and login_event with
 * the time since startTimeMillis. Success posts the web launcher and login result events, and
 * finishLogin runs last with fromLoginMethod true.
 */
package com.fenreto.feature.login.login_phone

import android.content.Intent
import android.os.Bundle
import app.login.helper.LoginHelper
import app.statistics.StatisticsReporter
import com.fenreto.feature.common.sharedpref.LoginFirstSuccessSharePref
import com.fenreto.lib.account.AccountManager
import app.event.LoginResultEvent
import app.event.WebLauncherTypeEvent
import app.download.EventBus
import prefs.NotificationPrefs

class PhoneLoginCallback(
    val loginHelperPresenter: LoginPhonePresenter,
    val intent: Intent?,
    val phone: String
) : LoginHelper.LoginCallback {
    override fun onLoginComplete(
        result: Boolean,
        code: Int,
        errorMsg: String,
        url: String,
        idToken: String,
        useEmail: Boolean,
        onlyLinkOrLoginForFlutter: Boolean,
        apiType: String,
        elapsedMillis: Long
    ) {
        val realMsg2 = "${apiType}_$errorMsg"
        if (result) {
            // The stored flag gates the first-login events; writing false afterwards means they
            // are sent only once until the preference is set again.
            val sharePref = NotificationPrefs.get<Boolean>(LoginFirstSuccessSharePref::class.java)
            if (sharePref) {
                val params = Bundle()
                params.putString("login_type", "phone")
                params.putString("input_phone_num", phone)
                params.putString("firebase_id", AccountManager.currentUser().userId)
                StatisticsReporter.trackAdjustEvent("x1s9f5", params, false, null, null, null)

                val params1 = Bundle()
                params1.putString("login_type", "phone")
                params1.putString("input_phone_num", phone)
                params1.putString("firebase_id", AccountManager.currentUser().userId)
                StatisticsReporter.logFirebaseEvent("first_phone_login_success", params1)

                NotificationPrefs.put(LoginFirstSuccessSharePref::class.java, false)
            }
        }
        val params = Bundle()
        params.putString("type", "phone")
        params.putString("session_id", loginHelperPresenter.sessionId)
        params.putLong("time", System.currentTimeMillis())
        params.putString("result", if (result) "success" else "fail")
        // Same three 95-character pieces as logLoginEnd; text beyond 285 characters is not logged.
        params.putString(
            "message",
            realMsg2.substring(0, Math.min(realMsg2.length, 95))
        )
        if (realMsg2.length > 95) {
            params.putString(
                "message_extra_0",
                realMsg2.substring(
                    95, Math.min(realMsg2.length, 95 + 95)
                )
            )
        }
        if (realMsg2.length > 95 + 95) {
            params.putString(
                "message_extra_1",
                realMsg2.substring(
                    95 + 95, Math.min(realMsg2.length, 95 + 95 + 95)
                )
            )
        }
        params.putInt("code", code)
        params.putString(
            "url",
            StatisticsReporter.truncate(url, 95)
        )
        params.putString("user_account", phone)
        params.putString(
            "is_send_verify_code_success",
            LoginPhonePresenter.sendVerifyCodeSuccess.toString()
        )
        params.putString(
            "is_verify_code_auto_complete",
            loginHelperPresenter.verifyCodeAutoComplete.toString()
        )
        StatisticsReporter.logFirebaseEvent(
            "login_end", params
        )

        val params1 = Bundle()
        params1.putString("type", if (result) "success" else "fail")
        params1.putString("about", "phone")
        params1.putString("phone", phone)
        params1.putString(
            "duration",
            ((System.currentTimeMillis()) - loginHelperPresenter.startTimeMillis).toString()
        )
        // A successful login reports an empty fail_reason.
        params1.putString(
            "fail_reason", if (result) "" else realMsg2
        )
        StatisticsReporter.logFirebaseEvent("login_event", params1)

        loginHelperPresenter.view?.showLoading()
        if (result) {
            val webArgs = LoginPhonePresenter.parseWebArgs(loginHelperPresenter, intent)
            if (!webArgs.first) {
                EventBus.post(WebLauncherTypeEvent::class.java, WebLauncherTypeEvent(webArgs.second))
            }
            loginHelperPresenter.view?.onLoginResult(webArgs.first)
            EventBus.post(LoginResultEvent::class.java, LoginResultEvent(true))
        }
        // Passes true so finishLogin also shows the fail toast, since no other failure message is
        // shown on this path.
        loginHelperPresenter.finishLogin(intent, result, errorMsg, true)
    }
}
