/*
 * Declares what a phone login presenter can drive on its screen: inputs and texts, countdown and
 * retry prompts, agreements, dialogs, errors and login outcomes. It also covers navigation to one
 * of three page types.
 */
package com.fenreto.feature.login.login_phone

import app.login.policy.PolicyText
import mvp.MvpView

interface PhoneLoginView : MvpView {
    fun showLoading()

    fun showCountryCode(countryCode: String)
    fun showPhoneNumber(rawPhoneNumber: String)
    fun showButtonText(buttonText: String)
    fun showTip(tip: String)
    fun showSmsCode(smsCode: String)

    fun showNoticeText(text: String)

    fun showRetryPrompt()
    fun showCountdown(countdownPrompt: String, countdown: Int)

    fun showLinkDialog(linkDialogTitle: String, linkDialogUrl: String)

    fun onLoginResult(isLogin: Boolean)

    fun showAgreements(summary: String, policies: List<PolicyText>)

    fun finishLogin()

    fun showPhoneError(errorRes: String)
    fun showCodeError(errorRes: String)

    fun clearInput()


    fun showTitle(title: String)
    fun showSubtitle(subtitle: String)
    fun showOldAccountDialog(message: String)
    fun showMessage(message: String)

    fun onIdTokenMissing()
    fun onLoginSuccess()
    fun navigateToPage(page: PhoneLoginPageType)

    /**
     * Each page type's pageName is the string passed on, for example as the "page_type" route
     * extra in LoginWaitActivity.showPhoneLoginState.
     */
    enum class PhoneLoginPageType(val pageName: String) {
        PhoneBind("phone_bind"),
        PhoneLoginAndBind("phone_login_bind"),
        PhoneLogin("phone_login"),
    }
}
