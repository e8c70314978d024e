/*
 * Declares the screen callbacks a login presenter drives: loading and code-input toggles, error,
 * message and countdown display, login success, phone-login page state, and an account list with
 * policy texts.
 */
package app.login

import com.fenreto.feature.login.login_phone.PhoneLoginView
import app.login.policy.PolicyText
import mvp.MvpView

interface LoginWaView : MvpView {

    fun setLoading(isLoading: Boolean)

    fun showError(message: String)

    fun showLoginSuccess()

    fun showPhoneLoginState(state: PhoneLoginView.PhoneLoginPageType)

    fun setCodeInputEnabled(enabled: Boolean)

    fun showMessage(message: String)

    fun showCountdown(text: String, seconds: Int)

    fun showErrorCode(code: Int)

    fun showAccountList(title: String, policies: List<PolicyText>)
}
