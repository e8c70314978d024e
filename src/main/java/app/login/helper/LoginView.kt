/*
 * Declares the callbacks a login presenter uses to drive the screen: messages, credentials,
 * loading and button state, countdown, region options with policy texts, page-specific errors,
 * hints, status and progress.
 */
package app.login.helper

import app.login.policy.PolicyText
import com.fenreto.feature.login.login_phone.PhoneLoginView
import mvp.MvpView

/**
 * The presenter always passes text, falling back to built-in strings.
 */
interface LoginView : MvpView {

    fun showMessage(message: String)
    fun showUserName(userName: String)
    fun showPassword(pwd: String)

    fun setLoading(loading: Boolean)
    fun showCountdown()

    fun showPhoneOptions(regionCode: String, options: MutableList<PolicyText>)
    fun showToken(s: String)
    fun clearInput()

    fun showLoginError(pageType: PhoneLoginView.PhoneLoginPageType)
    fun setButtonEnabled(enabled: Boolean)
    fun showHint(hint: String)
    fun showStatus(status: String, type: Int)
    fun showProgress(progress: Int)

}
