/*
 * Handles the ID-token result for the phone login presenter. It shows loading, then reports
 * success for any non-blank token or a missing token otherwise. An account with a phone provider
 * first goes through web-launch handling.
 */
package com.fenreto.feature.login.login_phone

import android.content.Intent
import app.event.WebLauncherTypeEvent
import com.fenreto.lib.account.AccountManager
import app.download.EventBus

class IdTokenLoginCallback(
    private val presenter: LoginPhonePresenter,
    private val intent: Intent?,
) : (String, String) -> Unit {
    override fun invoke(idToken: String, rawResponse: String) {
        (presenter.view as PhoneLoginView?)?.showLoading()
        if (!idToken.isBlank()) {
            if (AccountManager.hasPhoneProvider()) {
                // 如果有手机账号，做一下 WEB
                val (fromWeb, webUrl) = LoginPhonePresenter.parseWebArgs(presenter, intent)
                // A web URL event is posted only when the launch did not come from the web.
                // onLoginResult receives the from-web flag in both cases.
                if (!fromWeb) {
                    EventBus.post(WebLauncherTypeEvent::class.java, WebLauncherTypeEvent(webUrl))
                }
                (presenter.view as PhoneLoginView?)?.onLoginResult(fromWeb)
            }

            (presenter.view as PhoneLoginView?)?.onLoginSuccess()
        } else {
            (presenter.view as PhoneLoginView?)?.onIdTokenMissing()
        }
    }
}
