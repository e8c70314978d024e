/*
 * Completes a phone bind once the link step has succeeded and LoginHelper reports the server
 * result. It logs a login_end event tagged phone_bind with the presenter's sessionId and the
 * shared flags, splitting the message into 95-character pieces. On success it posts the web
 * launcher and login result events. On failure it shows the bind failure popup, logs popup_show
 * and posts a logout event. In both cases it ends by calling finishLogin with fromLoginMethod
 * false.
 */
package com.fenreto.feature.login.login_phone

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.login.helper.LoginHelper
import app.statistics.StatisticsReporter
import appcontext.AppContextHolder
import app.event.LoginResultEvent
import app.event.StartLogoutEvent
import app.event.WebLauncherTypeEvent
import app.download.EventBus
import login.R
import popup.PopupDialog

class PhoneBindCallback(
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
        // Prefixes the error with apiType, then splits it the same way as logLoginEnd: up to three
        // 95-character pieces, dropping anything past 285.
        val realMsg2 = "${apiType}_$errorMsg"
        val params = Bundle()
        params.putString("type", "phone_bind")
        params.putString("session_id", loginHelperPresenter.sessionId)
        params.putLong("time", System.currentTimeMillis())
        params.putString("result", if (result) "success" else "fail")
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
        loginHelperPresenter.view?.showLoading()
        if (result) {
            val webArgs = LoginPhonePresenter.parseWebArgs(loginHelperPresenter, intent)
            // The web launcher event is posted only when the login did not come from the web; the
            // view gets the flag either way.
            if (!webArgs.first) {
                EventBus.post(WebLauncherTypeEvent::class.java, WebLauncherTypeEvent(webArgs.second))
            }
            loginHelperPresenter.view?.onLoginResult(webArgs.first)
            EventBus.post(LoginResultEvent::class.java, LoginResultEvent(true))
        } else {
            val toast = PopupDialog.makeText(
                AppContextHolder.getAppContext(),
                AppContextHolder.getAppContext()
                    .getString(R.string.phone_login_bind_fail_server), Toast.LENGTH_LONG
            )
            try {
                toast.dialog.show()
            } catch (e: Throwable) {
            }
            val popupParams = Bundle()
            popupParams.putString("type", "bind_phone_fail")
            popupParams.putString("reason", "Koneksi jaringan gagal, harap masuk lagi")
            StatisticsReporter.logFirebaseEvent("popup_show", popupParams)
            // A failed bind posts a logout event with an empty argument after the popup.
            EventBus.post(StartLogoutEvent::class.java, StartLogoutEvent(""))
        }
        // Passes false so finishLogin does not add its own fail toast on top of the popup shown
        // here.
        loginHelperPresenter.finishLogin(intent, result, errorMsg, false)
    }
}
