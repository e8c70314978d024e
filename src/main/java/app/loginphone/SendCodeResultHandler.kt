/*
 * Handles the result of sending a phone verification code, branching on the PhoneVerifyResult
 * subtype. When the code is sent, it stores the result on the presenter, shows a success popup and
 * starts the retry countdown. Auto-verification finishes the login straight away. Every other
 * result shows a failure popup and logs the login as ended with code -1. All branches report the
 * outcome through logVerifyCodeResult with the intent passed to the constructor.
 */
package app.loginphone

import android.app.Activity
import android.content.Intent
import app.login.helper.LoginHelper
import app.phone.auth.PhoneAuthHandler
import app.phone.auth.PhoneVerifyResult
import popup.PopupDialog
import com.fenreto.feature.login.login_phone.LoginPhonePresenter
import login.R

class SendCodeResultHandler(
    val presenter: LoginPhonePresenter,
    val activity: Activity,
    val intent: Intent,
    val phone: String?
) : (PhoneAuthHandler) -> Unit {
    override fun invoke(result: PhoneAuthHandler) {
        presenter.view?.showLoading()
        when (result.result) {
            is PhoneVerifyResult.CodeSent -> {
                presenter.loginUseCase = result
                // A flag on the companion object, not on this presenter instance, so it is visible
                // beyond this screen's presenter.
                LoginPhonePresenter.sendVerifyCodeSuccess = true
                val popup = PopupDialog.make(activity, activity.getString(R.string.phone_login_verification_send_success), 1)
                try {
                    // A failure to show the dialog is ignored, so the countdown and logging still
                    // run.
                    popup.dialog.show()
                } catch (e: Throwable) {
                }
                presenter.view?.showRetryPrompt()
                var retryPrompt = (presenter.model as LoginHelper?)?.loadLoginConfig()?.phoneLoginVerSend3
                // Uses the retry text from the login config when it is present and not blank.
                // Otherwise it falls back to the bundled string.
                if (retryPrompt.isNullOrBlank()) {
                    retryPrompt = activity.getString(R.string.phone_login_get_verification_again)
                }
                presenter.view?.showCountdown(retryPrompt ?: "", 1)
                presenter.logVerifyCodeResult(true, "", intent)
            }
            is PhoneVerifyResult.AutoVerifyCompleted -> {
                // Auto-verification shows no popup and no countdown, only the auto-confirm dialog.
                presenter.loginUseCase = result
                presenter.verifyCodeAutoComplete = true
                presenter.view?.finishLogin()
                presenter.logVerifyCodeResult(true, "", intent)
            }
            else -> {
                var text = activity.getString(R.string.phone_login_get_verification_fail)
                // Only ErrorTooManyRequest gets its own message. Every other failure subtype
                // shares the generic failure text.
                if (result.result is PhoneVerifyResult.ErrorTooManyRequest) {
                    text = activity.getString(R.string.phone_login_get_verification_fail_too_many)
                }
                val popup = PopupDialog.make(activity, text, 1)
                try {
                    popup.dialog.show()
                } catch (e: Throwable) {
                }
                // Uses the activity's own intent, while logVerifyCodeResult below uses the intent
                // given to the constructor.
                presenter.logLoginEnd(
                    activity.intent, -1, result.result.message,
                    "",
                    phone ?: "", "sendVerifyCode"
                )
                presenter.logVerifyCodeResult(false, result.result.message, intent)
            }
        }
    }
}
