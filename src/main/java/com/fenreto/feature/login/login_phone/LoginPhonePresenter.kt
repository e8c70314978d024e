/*
 * Drives the phone number screen for both signing in by phone and binding a phone to an existing
 * account. checkCanSendVerification validates and normalizes the number, then asks the server
 * whether the number is free for the chosen page type. startLoginByPhone then runs a login or link
 * task through loginUseCase, and the result goes to PhoneLoginCallback or PhoneBindCallback. Those
 * callbacks log and call finishLogin. sessionId, verifyCodeAutoComplete, canLinkGoogle and
 * startTimeMillis carry state from one step to the next, so the check must run before the login
 * for events and toasts to reflect the same attempt.
 */
package com.fenreto.feature.login.login_phone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.login.helper.CheckPhoneHasBeanBindJob
import app.login.helper.CheckPhoneNumStatusCoroutine
import app.login.helper.LoginHelper
import app.phone.auth.AutoVerifyLinkTask
import app.phone.auth.AutoVerifyLoginTask
import app.phone.auth.CodeVerifyLinkTask
import app.phone.auth.CodeVerifyLoginTask
import app.phone.auth.LoginResult
import app.phone.auth.MainThreadPoster
import app.phone.auth.PhoneAuthHandler
import app.phone.auth.VerifyResult
import app.statistics.StatisticsReporter
import account.auth.AppExecutors
import account.auth.RefreshAccount
import appcontext.AppContextHolder
import com.fenreto.feature.login.login_phone.PhoneLoginView.PhoneLoginPageType
import com.fenreto.lib.account.AccountManager
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import login.R
import popup.PopupDialog
import java.util.UUID

/**
 * Presenter whose model is a LoginHelper; the page type read from the launching intent decides on
 * every call whether it follows the login path or the bind path.
 */
class LoginPhonePresenter : PresenterAdapter<PhoneLoginView, LoginHelper>() {
    /**
     * Random UUID made when a login_start event is logged; every later login_end event of the same
     * attempt carries it, including those from the two callbacks.
     */
    var sessionId = ""

    /**
     * Checked in startLoginByPhone: while null, the presenter treats the code as never sent and
     * refuses to verify.
     */
    var loginUseCase: PhoneAuthHandler? = null

    //用户是否从Firebase自动填充了验证码
    var verifyCodeAutoComplete = false
    /**
     * Set by the phone status check on the login page and read by finishLogin to pick the success
     * toast; it is true only when the server reports the number neither used nor bound.
     */
    var canLinkGoogle = false

    //是否进行过发送验证码的操作
    var verificationRequested = false

    override fun createModel(): LoginHelper {
        return LoginHelper()
    }

    /**
     * The number the last verification code was requested for, so the send button can reuse an
     * auto-verified result for the same number.
     */
    var verifiedPhoneNumber = ""

    /**
     * Stamped when startLoginByPhone begins; login_event durations are measured from it.
     */
    var startTimeMillis = 0L
    var errorMessage = ""
    /**
     * Validates the typed number and, when requestVerify is true, asks the server about it. The
     * callback gets (true, normalized number) when a code may be sent and (false, "") otherwise.
     * With requestVerify false only the checks run, so the callback fires only if the number fails
     * them.
     */
    fun checkCanSendVerification(
        activity: Activity, intent: Intent?,
        phoneNumberPre: String?, phoneNumber: String?,
        requestVerify: Boolean, trackFirebase: Boolean,
        callback: ResultCallback
    ) {
        val context = AppContextHolder.getAppContext()
        val loginConfig = (model as LoginHelper?)?.loadLoginConfig()
        // A blank number and a blank prefix both show the same message: phone_login_num_error_1, or
        // the string resource when that is blank.
        if (phoneNumber == null || phoneNumber.isBlank()) {
            // Configured text wins; the string resource is used only when the config is missing or
            // blank.
            var phoneText = loginConfig?.phoneLoginNumError1 ?: ""
            if (phoneText.isBlank()) {
                phoneText = context.getString(R.string.phone_login_verification_toast_no_number)
            }
            view?.showCodeError(phoneText)
            callback.onResult(false, "")
            return
        } else if ((phoneNumberPre == null || phoneNumberPre.isBlank())) {
            var phoneText = loginConfig?.phoneLoginNumError1 ?: ""
            if (phoneText.isBlank()) {
                phoneText = context.getString(R.string.phone_login_verification_toast_no_number)
            }
            view?.showCodeError(phoneText)
            callback.onResult(false, "")
            return
        }
        val tempPhoneNumber = phoneNumber.trim()
        when {
            // && binds tighter than ||, so the number is rejected if any of these holds: prefix
            // contains 86 and the number does not start with 1; prefix contains 62 and the number
            // starts with neither 8 nor 0; the number has an inner space; or it is not a whole
            // number.
            phoneNumberPre.contains("86") && !tempPhoneNumber.startsWith("1")
                    || phoneNumberPre.contains("62") && !tempPhoneNumber.startsWith("8")
                    && !tempPhoneNumber.startsWith("0")
                    || tempPhoneNumber.contains(" ")
                    || tempPhoneNumber.toLongOrNull() == null -> {
                var tempToast = loginConfig?.phoneLoginNumError2 ?: ""
                if (tempToast.isBlank()) {
                    tempToast =
                        context.getString(R.string.phone_login_verification_toast_wrong_number)
                }
                view?.showCodeError(tempToast)
                callback.onResult(false, "")
                return
            }
        }
        if (!requestVerify) {
            return
        }
        // Drops the plus and everything before the first 1 (for +86) or first 8 (otherwise). For
        // example, +62 with 08123456789 becomes 628123456789, and +86 with 13812345678 becomes
        // 8613812345678. A number without that digit is kept whole.
        val number = if (phoneNumberPre == "+86") {
            phoneNumberPre.replace("+", "") + tempPhoneNumber.replaceBefore("1", "")
        } else {
            phoneNumberPre.replace("+", "") + tempPhoneNumber.replaceBefore("8", "")
        }
        // Marked before the server call, so it stays true even if the check below fails.
        verificationRequested = true

        // Both bind page types share this branch: the number must not already be attached to
        // another account.
        if (getPageType(intent) == PhoneLoginPageType.PhoneBind
            || getPageType(intent) == PhoneLoginPageType.PhoneLoginAndBind
        ) {
            if (trackFirebase) {
                sessionId = UUID.randomUUID().toString()
                val params = Bundle()
                params.putString("type", "phone_bind")
                params.putString("session_id", sessionId)
                params.putLong("time", System.currentTimeMillis())
                params.putString("user_account", number)
                StatisticsReporter.logFirebaseEvent("login_start", params)
            }
            view?.clearInput()
            // The check runs on the IO dispatcher and the result is handled back on the main
            // thread. The callback therefore fires after this method has already returned.
            MainScope().launch {
                val checkPhoneHasBeanBindCoroutine =
                    if (model == null)
                        null
                    else
                        withContext(Dispatchers.IO) { CheckPhoneHasBeanBindJob(number).execute() }

                val isPhoneBindFlag = checkPhoneHasBeanBindCoroutine?.accountExistsExpression?.data
                // A null flag means the request gave no answer, so the user sees the network error
                // popup.
                if (isPhoneBindFlag == null) {
                    view?.showLoading()
                    val showError = PopupDialog.makeText(
                        context,
                        context.getString(R.string.login_network_error_hint), Toast.LENGTH_LONG
                    )
                    try {
                        showError.dialog.show()
                    } catch (e: Throwable) {
                    }
                    callback.onResult(false, "")
                    if (trackFirebase) {
                        // Missing error fields are logged as -1 and empty strings so login_end
                        // always has a code and url.
                        val errorCode: Int = checkPhoneHasBeanBindCoroutine?.errorCode ?: -1
                        val errReason: String = checkPhoneHasBeanBindCoroutine?.errReason ?: ""
                        val url: String = checkPhoneHasBeanBindCoroutine?.url ?: ""

                        logLoginEnd(
                            intent,
                            errorCode,
                            errReason,
                            url,
                            number,
                            "checkPhoneHasBeanBind"
                        )
                        logVerifyCodeResult(
                            false,
                            "checkPhoneHasBeanBind network fail",
                            intent
                        )
                    }
                } else if (isPhoneBindFlag) {
                    view?.showLoading()
                    var phoneHasBind = loginConfig?.phoneLoginNumError3 ?: ""
                    if (phoneHasBind.isBlank()) {
                        phoneHasBind =
                            context.getString(R.string.phone_login_verification_toast_exits_number)
                    }
                    view?.showTitle(phoneHasBind)
                    callback.onResult(false, "")
                    if (trackFirebase) {
                        logLoginEnd(
                            intent,
                            -1,
                            "phone has bean bind",
                            "",
                            number,
                            "checkPhoneHasBeanBind"
                        )
                        logVerifyCodeResult(
                            false,
                            "checkPhoneHasBeanBind phone has bean bind",
                            intent
                        )
                    }
                } else {
                    callback.onResult(true, number)
                }
            }
        }
        // Only one of the two branches can run for a call, since each compares against a different
        // page type.
        if (getPageType(intent) == PhoneLoginPageType.PhoneLogin) {
            if (trackFirebase) {
                sessionId = UUID.randomUUID().toString()
                val params = Bundle()
                params.putString("type", "phone")
                params.putString("session_id", sessionId)
                params.putLong("time", System.currentTimeMillis())
                params.putString("user_account", number)
                StatisticsReporter.logFirebaseEvent("login_start", params)
            }
            view?.clearInput()
            MainScope().launch {
                val checkPhoneNumStatusCoroutine =
                    if (model == null)
                        null
                    else
                        withContext(Dispatchers.IO) { CheckPhoneNumStatusCoroutine.run(number) }
                val phoneNumStatus =
                    checkPhoneNumStatusCoroutine?.phoneNumStatusExpression?.data
                // Any missing field of the status is treated as a failed request, which is what
                // makes the non-null assertions below hold.
                if (phoneNumStatus == null || phoneNumStatus.used == null || phoneNumStatus.bound == null) {
                    view?.showLoading()
                    val showError = PopupDialog.makeText(
                        context,
                        context.getString(R.string.login_network_error_hint), Toast.LENGTH_LONG
                    )
                    try {
                        showError.dialog.show()
                    } catch (e: Throwable) {
                    }
                    callback.onResult(false, "")
                    if (trackFirebase) {
                        val errorCode: Int = checkPhoneNumStatusCoroutine?.errorCode ?: -1
                        val errReason: String = checkPhoneNumStatusCoroutine?.errReason ?: ""
                        val url: String = checkPhoneNumStatusCoroutine?.url ?: ""

                        logLoginEnd(
                            intent,
                            errorCode,
                            errReason,
                            url,
                            number,
                            "checkPhoneNumStatus"
                        )
                        logVerifyCodeResult(
                            false,
                            "checkPhoneNumStatus network fail",
                            intent
                        )
                    }
                } else {
                    // Reset on every successful check, so a value from an earlier number never
                    // leaks into this attempt.
                    canLinkGoogle = false
                    // A used number that is not bound is routed to the old account dialog instead
                    // of a code.
                    if (phoneNumStatus.used!! && phoneNumStatus.bound == false) {
                        view?.showLoading()
                        var googleHint = loginConfig?.phoneLoginNumError4 ?: ""
                        if (googleHint.isBlank()) {
                            googleHint =
                                context.getString(R.string.phone_login_verification_toast_exits_google)
                        }
                        view?.showOldAccountDialog(googleHint)
                        callback.onResult(false, "")
                        if (trackFirebase) {
                            logLoginEnd(
                                intent,
                                -1,
                                "old google user",
                                "",
                                number,
                                "checkPhoneNumStatus"
                            )
                            logVerifyCodeResult(
                                false,
                                "checkPhoneNumStatus old google user",
                                intent
                            )
                        }
                    } else {
                        // Used and bound, or unused but bound, both continue with canLinkGoogle
                        // left false.
                        if (!phoneNumStatus.used!! && !phoneNumStatus.bound!!) {
                            canLinkGoogle = true
                        }
                        callback.onResult(true, number)
                    }
                }
            }
        }
    }

    /**
     * A missing page_type extra means PhoneLogin; a value that matches no pageName falls back to
     * PhoneBind.
     */
    fun getPageType(intent: Intent?): PhoneLoginPageType {
        return when (val pageType = intent?.getStringExtra("page_type")) {
            null -> PhoneLoginPageType.PhoneLogin
            else -> PhoneLoginPageType.values().firstOrNull { it.pageName == pageType }
                ?: PhoneLoginPageType.PhoneBind
        }
    }

    /**
     * Logs a failed login_end event. The message is methodName_message, split into up to three
     * 95-character pieces (message, message_extra_0, message_extra_1), and anything past 285
     * characters is dropped. For example, a 200-character text becomes pieces 0–95, 95–190 and
     * 190–200.
     */
    fun logLoginEnd(
        intent: Intent?,
        code: Int,
        message: String,
        url: String,
        userAccount: String,
        methodName: String
    ) {
        // Every page type other than PhoneLogin is reported as phone_bind.
        val type = if (getPageType(intent) != PhoneLoginPageType.PhoneLogin) {
            "phone_bind"
        } else {
            "phone"
        }
        val mixMsg = "${methodName}_$message"
        val params = Bundle()
        params.putString("type", type)
        params.putString("session_id", sessionId)
        params.putLong("time", System.currentTimeMillis())
        params.putString("result", "fail")
        params.putString(
            "message",
            mixMsg.substring(0, Math.min(mixMsg.length, 95))
        )
        if (mixMsg.length > 95) {
            params.putString(
                "message_extra_0",
                mixMsg.substring(
                    95, Math.min(mixMsg.length, 95 + 95)
                )
            )
        }
        if (mixMsg.length > 95 + 95) {
            params.putString(
                "message_extra_1",
                mixMsg.substring(
                    95 + 95, Math.min(mixMsg.length, 95 + 95 + 95)
                )
            )
        }
        params.putInt("code", code)
        params.putString(
            "url",
            StatisticsReporter.truncate(url, 95)
        )
        params.putString("user_account", userAccount)
        // Reads the companion flag, so the value is shared by all presenter instances.
        params.putString(
            "is_send_verify_code_success",
            sendVerifyCodeSuccess.toString()
        )
        params.putString(
            "is_verify_code_auto_complete",
            verifyCodeAutoComplete.toString()
        )
        StatisticsReporter.logFirebaseEvent("login_end", params)
    }

    /**
     * Only the login page reports login_event failures; bind pages skip this event.
     */
    fun logLoginFailure(
        intent: Intent?,
        message: String,
        methodName: String,
        realPhoneNumber: String
    ) {
        if (getPageType(intent) == PhoneLoginPageType.PhoneLogin) {
            val mixMsg = "${methodName}_$message"
            val params = Bundle()
            params.putString("type", "fail")
            params.putString("about", "phone")
            params.putString("phone", realPhoneNumber)
            params.putString(
                "duration", (System.currentTimeMillis() - startTimeMillis).toString()
            )
            params.putString(
                "fail_reason", mixMsg
            )
            StatisticsReporter.logFirebaseEvent("login_event", params)
        }
    }

    fun logVerifyCodeResult(
        result: Boolean, failReason: String, intent: Intent?
    ) {
        val params = Bundle()
        params.putString(
            "type", "verify_code"
        )
        params.putString(
            "result", if (result) "success" else "fail"
        )
        // Maps the page type to logined for PhoneBind, logining for PhoneLoginAndBind and login
        // for PhoneLogin; anything else is reported as none.
        params.putString(
            "from",
            if (getPageType(intent) == PhoneLoginPageType.PhoneBind) {
                "logined"
            } else if (getPageType(intent) == PhoneLoginPageType.PhoneLoginAndBind) {
                "logining"
            } else if (getPageType(intent) == PhoneLoginPageType.PhoneLogin) {
                "login"
            } else {
                "none"
            }
        )
        params.putString(
            "fail_reason",
            failReason
        )
        StatisticsReporter.logFirebaseEvent("event_result", params)
    }

    /**
     * Shows the country code title and, for a non-blank number, the link dialog with a masked and
     * an unmasked copy of the number.
     */
    fun showPhoneHint(phoneNumberPre: String?, phoneNumber: String?) {
        if (phoneNumberPre != null && !phoneNumberPre.isBlank()) {
            val loginConfig = (model as LoginHelper?)?.loadLoginConfig()
            var title = loginConfig?.phoneBindTitle ?: ""
            if (title.isEmpty()) {
                title = AppContextHolder.getAppContext().getString(R.string.phone_bind_title)
            }
            // The title is used as a format string with the prefix; if formatting throws, the raw
            // title is shown instead.
            try {
                view?.showCountryCode(String.format(title, phoneNumberPre))
            } catch (e: Throwable) {
                view?.showCountryCode(title)
            }
        }
        if (phoneNumber != null && !phoneNumber.isBlank()) {
            // Keeps the number from its first 8 onward; the stars then cover it from index 1 up to
            // the last four digits. For example, 81234567890 becomes 8*******7890.
            var stringPhone = phoneNumber.replaceBefore("8", "")
            //隐藏号码中间的数字
            if (stringPhone.length > 5) {
                val length = stringPhone.length - 5
                val s = StringBuffer()
                if (length >= 0) {
                    for (i in 0..length) {
                        s.append("*")
                    }
                }
                stringPhone = stringPhone.replaceRange(1, length + 1, s).toString()
            }
            view?.showLinkDialog(stringPhone, phoneNumber.replaceBefore("8", ""))
        }
    }

    /**
     * Reports login_success or login_fail and shows the result toast. PhoneLoginCallback passes
     * fromLoginMethod true, so failures there get the fail toast. PhoneBindCallback passes false,
     * because it has already shown its own failure popup.
     */
    fun finishLogin(
        intent: Intent?,
        result: Boolean,
        failReason: String,
        fromLoginMethod: Boolean
    ) {
        view?.showLoading()
        val type = if (getPageType(intent) != PhoneLoginPageType.PhoneLogin) {
            "phone_bind"
        } else {
            "phone"
        }
        if (result) {
            val params = Bundle()
            params.putString("type", type)
            StatisticsReporter.logFirebaseEvent("login_success", params)
        } else {
            val params = Bundle()
            // The reason is cut to its first 90 characters.
            params.putString(
                "reason",
                if (failReason.length <= 90) failReason else failReason.substring(0, 90)
            )
            params.putString(
                "type",
                type
            )
            StatisticsReporter.logFirebaseEvent("login_fail", params)
        }
        if (result || fromLoginMethod) {
            //toast
            val toastShow = PopupDialog.makeText(
                AppContextHolder.getAppContext(),
                if (result) {
                    // Accounts that the status check found entirely new get the sign-up wording
                    // rather than the login wording.
                    if (canLinkGoogle) {
                        R.string.login_sign_success
                    } else {
                        R.string.login_login_success
                    }
                } else {
                    R.string.login_login_fail
                },
                Toast.LENGTH_SHORT
            )
            // Any exception from showing the popup is swallowed, so reporting and the caller's
            // flow carry on.
            try {
                toastShow.dialog.show()
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Verifies the code for the normalized number. The login page runs a login task and hands a
     * confirmed result to LoginHelper.loginByPhone with PhoneLoginCallback. Bind pages run a link
     * task and then use PhoneBindCallback. Each task is posted to the main thread.
     */
    fun startLoginByPhone(
        activity: Activity, verifyCode: String,
        intent: Intent?,
        phoneNumberPre: String,
        phoneNumber: String
    ) {
        startTimeMillis = System.currentTimeMillis()
        val tempPhoneNumber = phoneNumber.trim()
        val number = if (phoneNumberPre == "+86") {
            phoneNumberPre.replace("+", "") + tempPhoneNumber.replaceBefore("1", "")
        } else {
            phoneNumberPre.replace("+", "") + tempPhoneNumber.replaceBefore("8", "")
        }
        // With no handler, no code request exists to verify against. The user sees the wrong-code
        // tip, the number checks re-run without a server call, and the attempt is logged as a
        // failure.
        if (loginUseCase == null) {
            view?.showLoading()
            val loginConfig = (model as LoginHelper?)?.loadLoginConfig()
            var remarkHint = loginConfig?.phoneLoginVerError ?: ""
            if (remarkHint.isBlank()) {
                remarkHint = activity.getString(R.string.phone_login_wrong_verification)
            }
            view?.showTip(remarkHint)
            checkCanSendVerification(
                activity,
                intent, phoneNumberPre, phoneNumber, false, false
            ) { _, _ ->
                view?.showLoading()
            }
            logLoginEnd(
                intent,
                -1,
                "have not send verification",
                "",
                number,
                "startLoginByPhone"
            )
            logLoginFailure(
                intent,
                "have not send verification",
                "startLoginByPhone",
                number
            )
            return
        }
        view?.clearInput()
        if (getPageType(intent) == PhoneLoginPageType.PhoneLogin) {
            // Only VerifyResult.Ok goes on to the server login; every other result is logged with
            // its name and shows the wrong-code tip.
            val loginResultCallback = PhoneAuthHandler.LoginCallback { result ->
                if (result is VerifyResult.Ok) {
                    (model as LoginHelper?)?.loginByPhone(PhoneLoginCallback(this, intent, number))
                } else {
                    logLoginEnd(
                        intent,
                        -1,
                        result.name,
                        "",
                        number,
                        "loginWithPhone"
                    )
                    logLoginFailure(
                        intent,
                        result.name,
                        "loginWithPhone",
                        number
                    )
                    view?.showLoading()
                    val loginConfig = (model as LoginHelper?)?.loadLoginConfig()
                    var remarkHint = loginConfig?.phoneLoginVerError ?: ""
                    if (remarkHint.isBlank()) {
                        remarkHint = activity.getString(R.string.phone_login_wrong_verification)
                    }
                    view?.showTip(remarkHint)
                    if (result is VerifyResult.ErrorInvalidCredential
                        || result is VerifyResult.ErrorCredentialIsNull
                        || result is VerifyResult.ErrorInternalWithoutUser
                        || result is VerifyResult.ErrorInvalidUser
                        || result is VerifyResult.ErrorVerificationIdIsNull
                        || result is VerifyResult.ErrorTooManyRequest
                        || result is VerifyResult.ErrorUnknown
                        || result is VerifyResult.ErrorState
                    ) {
                        // These errors clear the auto-complete flag, so the next attempt verifies
                        // the typed code rather than the auto-filled one.
                        verifyCodeAutoComplete = false
                    }
                }
            }
            // An auto-filled code uses the auto task, which takes no code argument; otherwise the
            // typed verifyCode is checked.
            if (verifyCodeAutoComplete) {
                loginUseCase?.let {
                    MainThreadPoster.runOnMainThread(AutoVerifyLoginTask(it, loginResultCallback))
                }
            } else {
                loginUseCase?.let {
                    MainThreadPoster.runOnMainThread(
                        CodeVerifyLoginTask(
                            it,
                            loginResultCallback,
                            verifyCode
                        )
                    )
                }
            }
        } else {
            val linkResultCallback = PhoneAuthHandler.LinkCallback { result ->
                if (result is LoginResult.Ok) {
                    (model as LoginHelper?)?.loginByPhone(PhoneBindCallback(this, intent, number))
                } else {
                    // Linked to another account shows the number-exists title; network and
                    // no-service errors show the bind failure popup; every other error shows the
                    // wrong-code tip.
                    if (result is LoginResult.ErrorLinkedOther) {
                        logLoginEnd(
                            intent,
                            -1,
                            result.name,
                            "",
                            number,
                            "linkWithPhone"
                        )
                        view?.showLoading()
                        val loginConfig = (model as LoginHelper?)?.loadLoginConfig()
                        var phoneHasBind = loginConfig?.phoneLoginNumError3 ?: ""
                        if (phoneHasBind.isBlank()) {
                            phoneHasBind =
                                activity.getString(R.string.phone_login_verification_toast_exits_number)
                        }
                        view?.showTitle(phoneHasBind)
                    } else if (result is LoginResult.ErrorNetwork
                        || result is LoginResult.ErrorNoService
                    ) {
                        logLoginEnd(
                            intent,
                            -1,
                            result.name,
                            "",
                            number,
                            "linkWithPhone"
                        )
                        view?.showLoading()
                        val showError = PopupDialog.makeText(
                            AppContextHolder.getAppContext(),
                            AppContextHolder.getAppContext()
                                .getString(R.string.phone_login_bind_fail_firebase), Toast.LENGTH_LONG
                        )
                        try {
                            showError.dialog.show()
                        } catch (e: Throwable) {
                        }

                        // The popup_show event records the popup's type and a fixed reason text.
                        val popupParams = Bundle()
                        popupParams.putString("type", "bind_phone_fail")
                        popupParams.putString("reason", "Gagal menautkan nomor ponsel, silakan coba lagi")
                        StatisticsReporter.logFirebaseEvent("popup_show", popupParams)
                    } else {
                        logLoginEnd(
                            intent,
                            -1,
                            result.name,
                            "",
                            number,
                            "linkWithPhone"
                        )
                        view?.showLoading()
                        val loginConfig = (model as LoginHelper?)?.loadLoginConfig()
                        var remarkHint = loginConfig?.phoneLoginVerError ?: ""
                        if (remarkHint.isBlank()) {
                            remarkHint = activity.getString(R.string.phone_login_wrong_verification)
                        }
                        view?.showTip(remarkHint)
                        if (result is LoginResult.ErrorInvalidCredential
                            || result is LoginResult.ErrorCredentialIsNull
                            || result is LoginResult.ErrorInternalWithoutUser
                            || result is LoginResult.ErrorInvalidUser
                            || result is LoginResult.ErrorVerificationIdIsNull
                            || result is LoginResult.ErrorNotLogin
                            || result is LoginResult.ErrorTooManyRequest
                            || result is LoginResult.ErrorUnknown
                            || result is LoginResult.ErrorState
                        ) {
                            // As on the login path, these link errors clear the auto-complete flag
                            // so the typed code is used next time.
                            verifyCodeAutoComplete = false
                        }
                    }
                }
            }
            if (verifyCodeAutoComplete) {
                loginUseCase?.let {
                    MainThreadPoster.runOnMainThread(AutoVerifyLinkTask(it, linkResultCallback))
                }
            } else {
                loginUseCase?.let {
                    MainThreadPoster.runOnMainThread(
                        CodeVerifyLinkTask(
                            it,
                            linkResultCallback,
                            verifyCode
                        )
                    )
                }
            }
        }
    }

    /**
     * Only the PhoneBind page syncs. It refreshes the account on the main executor, then forces a
     * fresh ID token that IdTokenLoginCallback receives. If the refresh fails, the view is told
     * the token is missing.
     */
    fun syncPhoneBind(intent: Intent?) {
        if (getPageType(intent) == PhoneLoginPageType.PhoneBind) {
            view?.clearInput()
            val showNetworkLoadingError = PopupDialog.makeText(
                AppContextHolder.getAppContext(),
                AppContextHolder.getAppContext().getString(R.string.phone_login_sync_firebase_info),
                Toast.LENGTH_LONG
            )
            try {
                showNetworkLoadingError.dialog.show()
            } catch (e: Throwable) {
            }
            var refreshAccountUseCase = AccountManager
            AppExecutors.runOnMain(RefreshAccount { success, _ ->
                if (!success) {
                    view?.showLoading()
                    view?.onIdTokenMissing()
                } else {
                    refreshAccountUseCase.requestIdToken(
                        forceRefresh = true,
                        callback = IdTokenLoginCallback(
                            presenter = this,
                            intent = intent
                        )
                    )
                }
            })
        }
    }

    companion object {
        /**
         * Kept in the companion, so every presenter and both callbacks read the same value when
         * logging.
         */
        var sendVerifyCodeSuccess = false
        var lastPhoneNumber = ""

        /**
         * Returns the from_web flag and web_url extra, or (false, "") without an intent; the
         * presenter argument is not read.
         */
        fun parseWebArgs(presenter: LoginPhonePresenter, intent: Intent?): Pair<Boolean, String> {
            return intent?.let {
                Pair(it.getBooleanExtra("from_web", false), it.getStringExtra("web_url") ?: "")
            } ?: Pair(false, "")
        }
    }

    /**
     * Result of checkCanSendVerification: true with the normalized number when a code may be sent,
     * false with an empty string otherwise.
     */
    fun interface ResultCallback {
        fun onResult(result: Boolean, number: String)
    }
}
