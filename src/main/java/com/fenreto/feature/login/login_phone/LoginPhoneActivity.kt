/*
 * Runs the phone-number screen for signing in and for binding a phone. The page type that the
 * presenter reads from the launching intent decides which titles, policy row and confirmation
 * dialogs appear. This activity is the view half of an MVP pair: initViews fills its texts from
 * the presenter's model config, falling back to local strings, then pre-fills the number and wires
 * the clicks. LoginPhonePresenter is asked to check a number (checkCanSendVerification) and to log
 * in (startLoginByPhone), and it reports back through the show and on methods here. The number
 * handed to the presenter lives in the phone field's tag, not its visible text, and the
 * presenter's static lastPhoneNumber carries typed input between instances.
 */
package com.fenreto.feature.login.login_phone

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.viewbinding.ViewBindings
import com.alibaba.android.arouter.facade.annotation.Route
import com.fenreto.feature.common.event.UserInfoOnServerSharePre
import com.fenreto.feature.common.sharedpref.LoginFirstTrySharePref
import com.fenreto.feature.login.login_phone.PhoneLoginView.PhoneLoginPageType
import com.fenreto.lib.account.AccountManager
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import app.idle.IdleTimeoutActivity
import app.login.policy.PolicyText
import appcontext.AppContextHolder as NipAppContext
import databinding.LoginPhoneBinding
import app.dialog.CustomDialog
import app.dialog.CustomDialog.ActionCallback
import app.dialog.CustomDialog.DialogParams
import app.dialog.CustomDialog.DismissCallback
import app.dialog.CustomDialog.ResultCallback
import app.dialog.ProgressDialog
import app.view.setThrottledClick as onClick
import app.login.helper.FetchUserPhoneInfoCoroutine
import app.login.helper.LoginTracker
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import login.R
import app.loginphone.LoginPhoneInfoHandler
import app.loginphone.SendCodeResultHandler
import app.loginphone.TouchHideKeyboardListener
import mvp.MvpView
import nav.routes.RouteNavigator
import org.json.JSONObject
import app.phone.auth.MainThreadPoster
import app.phone.auth.VerifyPhoneNumberAction
import prefs.NotificationPrefs as SharePrefManager
import app.statistics.StatisticsReporter
import popup.PopupDialog as ToastCompat
import app.solraren.ActivityTracker
import login.params.ClientInfo
import app.util.ActivityStateUtil
import java.lang.ref.WeakReference

/**
 * Registered under this router path so other screens can open it by path. It implements
 * PhoneLoginView for the presenter and OnClickListener for the click handlers wired in initViews.
 */
@Route(path = "/login/login_phone")
class LoginPhoneActivity : IdleTimeoutActivity<LoginPhonePresenter>(), PhoneLoginView,
        View.OnClickListener {

    companion object {
        const val INITIAL_INDEX = 0
    }

    /**
     * Inflates the layout with no parent and builds the binding by hand on first access. Each
     * lookup stores its id in missingId before searching, so when the bind block exits early the
     * exception names exactly the absent view.
     */
    private val mBinding: LoginPhoneBinding by lazy {
        val view = layoutInflater.inflate(R.layout.login_activity_login_phone, null, false)
        // Every required child is looked up in order; the first missing id is reported
        var missingId = R.id.gl_left
        run bind@{
            val glLeft = ViewBindings.findChildViewById<Guideline>(view, missingId) ?: return@bind
            missingId = R.id.gl_right
            val glRight = ViewBindings.findChildViewById<Guideline>(view, missingId) ?: return@bind
            missingId = R.id.gl_top
            val glTop = ViewBindings.findChildViewById<Guideline>(view, missingId) ?: return@bind
            missingId = R.id.gl_verification_send
            val glVerificationSend = ViewBindings.findChildViewById<Guideline>(view, missingId) ?: return@bind
            missingId = R.id.phone_bind_desc
            val phoneBindDesc = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind
            missingId = R.id.phone_bind_title
            val phoneBindTitle = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind
            missingId = R.id.phone_login_confirm
            val phoneLoginConfirm = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind
            missingId = R.id.phone_login_policy_check
            val phoneLoginPolicyCheck = ViewBindings.findChildViewById<CheckBox>(view, missingId) ?: return@bind
            missingId = R.id.phone_login_policy_container
            val phoneLoginPolicyContainer = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@bind
            missingId = R.id.phone_login_policy_text
            val phoneLoginPolicyText = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind
            missingId = R.id.phone_login_title
            val phoneLoginTitle = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind
            missingId = R.id.phone_number_change
            val phoneNumberChange = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind
            missingId = R.id.phone_number_container
            val phoneNumberContainer = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@bind
            missingId = R.id.phone_number_edit_text
            val phoneNumberEditText = ViewBindings.findChildViewById<EditText>(view, missingId) ?: return@bind
            missingId = R.id.phone_number_error_hint
            val phoneNumberErrorHint = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind
            missingId = R.id.phone_number_pre
            val phoneNumberPre = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind
            missingId = R.id.phone_number_preSpinner
            val phoneNumberPreSpinner = ViewBindings.findChildViewById<Spinner>(view, missingId) ?: return@bind
            missingId = R.id.phone_number_sep
            val phoneNumberSep = ViewBindings.findChildViewById<View>(view, missingId) ?: return@bind
            missingId = R.id.phone_verification_container
            val phoneVerificationContainer = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@bind
            missingId = R.id.phone_verification_count_down
            val phoneVerificationCountDown = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind
            missingId = R.id.phone_verification_edit_hint
            val phoneVerificationEditHint = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind
            missingId = R.id.phone_verification_edit_text
            val phoneVerificationEditText = ViewBindings.findChildViewById<EditText>(view, missingId) ?: return@bind
            missingId = R.id.phone_verification_error_hint
            val phoneVerificationErrorHint = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind
            missingId = R.id.phone_verification_send
            val phoneVerificationSend = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@bind
            missingId = R.id.phone_verification_sep
            val phoneVerificationSep = ViewBindings.findChildViewById<View>(view, missingId) ?: return@bind
            // The root itself must be a ScrollView, or this cast throws. It is passed both as the
            // binding root and as the scrollView field, which initViews uses for the touch
            // listener.
            val scrollView = view as ScrollView
            missingId = R.id.title_container
            val titleContainer = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@bind
            return@lazy LoginPhoneBinding(scrollView, glLeft, glRight, glTop, glVerificationSend,
                    phoneBindDesc, phoneBindTitle, phoneLoginConfirm, phoneLoginPolicyCheck,
                    phoneLoginPolicyContainer, phoneLoginPolicyText, phoneLoginTitle, phoneNumberChange,
                    phoneNumberContainer, phoneNumberEditText, phoneNumberErrorHint, phoneNumberPre,
                    phoneNumberPreSpinner, phoneNumberSep, phoneVerificationContainer,
                    phoneVerificationCountDown, phoneVerificationEditHint, phoneVerificationEditText,
                    phoneVerificationErrorHint, phoneVerificationSend, phoneVerificationSep, scrollView,
                    titleContainer)
        }
        // Reached only when a lookup returned null and left the bind block; missingId then holds
        // that lookup's id.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }
    /**
     * Recomputed from the intent on every read and used as the from value of analytics events. Any
     * page type other than the three named ones is reported as none.
     */
    val loginSource: String
        get() {
            val pageType = presenter.getPageType(intent)
            return when (pageType) {
                PhoneLoginPageType.PhoneBind -> "logined"
                PhoneLoginPageType.PhoneLoginAndBind -> "logining"
                PhoneLoginPageType.PhoneLogin -> "login"
                else -> "none"
            }
        }
    override fun createPresenter(): LoginPhonePresenter = LoginPhonePresenter()
    override fun createMvpView(): MvpView = this
    /**
     * Reading root forces the lazy binding, so a layout missing any required child fails here, at
     * content creation.
     */
    override fun createContentView(): View = mBinding.root
    override fun getStatusBarColor(): Int = -1
    /**
     * The suppression covers the touch listener set on the scroll view further down.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun initViews(saveInstanceState: Bundle?) {
        val phoneLogin = PhoneLoginPageType.PhoneLogin
        val phoneBind = PhoneLoginPageType.PhoneBind
        // One watcher serves both inputs, so an edit in either field re-evaluates the confirm
        // button. The button is enabled only when both the number and the code are non-blank: a
        // typed number with an empty code leaves it disabled.
        val inputWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val phone = mBinding.phoneNumberEditText.text?.toString()
                val code = mBinding.phoneVerificationEditText.text?.toString()
                mBinding.phoneLoginConfirm.isEnabled = !phone.isNullOrBlank() && !code.isNullOrBlank()
                // A number that differs from lastPhoneText counts as typed by the user rather than
                // filled in by showLinkDialog. The typed text then becomes both the remembered
                // static number and the tag that requests read, replacing any number put there
                // before.
                if (phone != lastPhoneText) {
                    LoginPhonePresenter.lastPhoneNumber = phone.orEmpty()
                    mBinding.phoneNumberEditText.tag = phone.orEmpty()
                }
                // Any edit clears the error messages set by showCodeError and showTip.
                mBinding.phoneNumberErrorHint.visibility = View.INVISIBLE
                mBinding.phoneVerificationErrorHint.visibility = View.INVISIBLE
                // The code hint is an overlay, shown only while the code field is empty.
                if (mBinding.phoneVerificationEditText.text != null && mBinding.phoneVerificationEditText.text.toString().isNotEmpty()) {
                    mBinding.phoneVerificationEditHint.visibility = View.GONE
                } else {
                    mBinding.phoneVerificationEditHint.visibility = View.VISIBLE
                }
                // Editing away from the pre-filled number also hides the change-number button that
                // showLinkDialog revealed.
                if (phone != lastPhoneText) {
                    mBinding.phoneNumberChange.visibility = View.GONE
                }
            }
        }
        mBinding.phoneNumberEditText.addTextChangedListener(inputWatcher)
        mBinding.phoneVerificationEditText.addTextChangedListener(inputWatcher)
        // Starting state: the send button is visible, the countdown is hidden, and confirm stays
        // disabled until the watcher sees both fields filled.
        mBinding.phoneVerificationSend.visibility = View.VISIBLE
        mBinding.phoneVerificationCountDown.visibility = View.GONE
        mBinding.phoneNumberChange.visibility = View.GONE
        // The send, confirm and change-number buttons use the throttled click helper; the two
        // titles further down get plain listeners, so every rapid tap on them reaches onClick.
        mBinding.phoneVerificationSend.onClick(this)
        mBinding.phoneLoginConfirm.onClick(this)
        mBinding.phoneNumberChange.onClick(this)
        mBinding.phoneLoginConfirm.isEnabled = false
        mBinding.phoneNumberErrorHint.visibility = View.INVISIBLE
        mBinding.phoneVerificationErrorHint.visibility = View.INVISIBLE
        // Restores a number left by an earlier instance. setText runs the watcher, and the tag is
        // then set again explicitly so that requests use this number.
        if (!LoginPhonePresenter.lastPhoneNumber.isBlank()) {
            mBinding.phoneNumberEditText.setText(LoginPhonePresenter.lastPhoneNumber)
            mBinding.phoneNumberEditText.tag = LoginPhonePresenter.lastPhoneNumber
        }
        mBinding.phoneVerificationEditHint.visibility = View.VISIBLE
        // The policy checkbox row is shown only on the bind page; the confirm click requires the
        // box to be checked only while this row is visible.
        if (presenter.getPageType(intent) == phoneBind) {
            mBinding.phoneLoginPolicyContainer.visibility = View.VISIBLE
        } else {
            mBinding.phoneLoginPolicyContainer.visibility = View.GONE
        }
        // The prefix starts as a fixed label with the default value; the spinner appears only
        // after the title-tap toggle in onClick.
        mBinding.phoneNumberPre.visibility = View.VISIBLE
        mBinding.phoneNumberPreSpinner.visibility = View.GONE
        phonePrefix = "+62"
        mBinding.phoneLoginTitle.setOnClickListener(this)
        mBinding.phoneBindTitle.setOnClickListener(this)
        // Fill the page texts from the server config, falling back to local strings
        presenter.view?.navigateToPage(presenter.getPageType(intent))
        // Without a model, or when presenter.view is null, none of the texts below are set and the
        // layout's own texts remain.
        val model = presenter.model
        if (model != null) {
            val config = model.loadLoginConfig()
            val pageView = presenter.view
            if (pageView != null) {
                val context = NipAppContext.getAppContext()
                // Every text here follows the same rule: the config value is used unless it is
                // null or empty, otherwise the local string. A blank but non-empty config value is
                // used as it is.
                var bindTitle = config?.phoneBindTitle ?: ""
                if (bindTitle.isEmpty()) {
                    bindTitle = context.getString(R.string.phone_bind_title)
                }
                // The bind title may hold a format placeholder, which is filled with an empty
                // string. If formatting throws, for example on a stray percent sign, the raw title
                // is shown instead.
                try {
                    pageView.showCountryCode(String.format(bindTitle, ""))
                } catch (e: Throwable) {
                    pageView.showCountryCode(bindTitle)
                }
                var bindDesc = config?.phoneBindDesc ?: ""
                if (bindDesc.isEmpty()) {
                    bindDesc = context.getString(R.string.phone_bind_desc)
                }
                pageView.showButtonText(bindDesc)
                var loginTitle = config?.phoneLoginTitle ?: ""
                if (loginTitle.isEmpty()) {
                    loginTitle = context.getString(R.string.phone_login_title)
                }
                pageView.showMessage(loginTitle)
                var numberHint = config?.phoneLoginNumHint ?: ""
                if (numberHint.isEmpty()) {
                    numberHint = context.getString(R.string.phone_login_number_hint)
                }
                pageView.showPhoneError(numberHint)
                var changeNumber = config?.phoneLoginNumChange ?: ""
                if (changeNumber.isEmpty()) {
                    changeNumber = context.getString(R.string.phone_login_change_number)
                }
                pageView.showSmsCode(changeNumber)
                var verificationHint = config?.phoneLoginVerHint ?: ""
                if (verificationHint.isEmpty()) {
                    verificationHint = context.getString(R.string.phone_login_verification_hint)
                }
                pageView.showNoticeText(verificationHint)
                var getVerification = config?.phoneLoginVerSend1 ?: ""
                if (getVerification.isEmpty()) {
                    getVerification = context.getString(R.string.phone_login_get_verification)
                }
                // The send button's label is set with index 0, which stores 0 in its tag; onClick
                // reports a send as first while the tag still holds 0.
                pageView.showCountdown(getVerification, 0)
                // Unlike the other texts, this waiting text falls back to the local string when
                // the config value is blank, not only when it is empty.
                val verificationWait = config?.phoneLoginVerSend2
                pageView.showPhoneNumber(if (verificationWait.isNullOrBlank())
                    context.getString(R.string.phone_login_get_verification_wait) else verificationWait)
                var confirmText = config?.phoneLoginConfirm ?: ""
                if (confirmText.isEmpty()) {
                    confirmText = context.getString(R.string.phone_login_confirm)
                }
                // On the plain login page the confirm label comes from the login text instead,
                // overriding the confirm text chosen just above.
                if (presenter.getPageType(intent) == phoneLogin) {
                    confirmText = config?.loginText ?: ""
                    if (confirmText.isEmpty()) {
                        confirmText = context.getString(R.string.login_login)
                    }
                }
                pageView.showSubtitle(confirmText)
                // When config supplies no policies, four default entries are built.
                // PolicyText.create may return null, and such entries are left out. Two of the
                // defaults carry a link target and two carry none, so only those two become
                // tappable in showAgreements.
                val policies: ArrayList<PolicyText> = config?.policies ?: ArrayList()
                if (policies.isEmpty()) {
                    val defaultPolicies = ArrayList<PolicyText>()
                    val policy1 = PolicyText.create(NipAppContext.getAppContext().getString(R.string.login_login_policy_1), null)
                    if (policy1 != null) {
                        defaultPolicies.add(policy1)
                    }
                    val policy2 = PolicyText.create(NipAppContext.getAppContext().getString(R.string.login_login_policy_2),
                            "https://service.example/webapp/term")
                    if (policy2 != null) {
                        defaultPolicies.add(policy2)
                    }
                    val policy3 = PolicyText.create(NipAppContext.getAppContext().getString(R.string.login_login_policy_3), null)
                    if (policy3 != null) {
                        defaultPolicies.add(policy3)
                    }
                    val policy4 = PolicyText.create(NipAppContext.getAppContext().getString(R.string.login_login_policy_4),
                            "https://service.example/webapp/policy")
                    if (policy4 != null) {
                        defaultPolicies.add(policy4)
                    }
                    policies.addAll(defaultPolicies)
                }
                // This toast text is passed to showAgreements, which keeps it in the policy text's
                // tag for the unchecked-policy toast in onClick.
                var policyToast = config?.toastText ?: ""
                if (policyToast.isEmpty()) {
                    policyToast = NipAppContext.getAppContext().getString(R.string.login_login_toast_default)
                }
                pageView.showAgreements(policyToast, policies)
            }
        }
        // On the login page, showLinkDialog with empty values clears the number field, its tag and
        // lastPhoneText, and hides the change-number button. Bind pages instead try to pre-fill a
        // number from user info stored earlier.
        if (presenter.getPageType(intent) == phoneLogin) {
            presenter.view?.showLinkDialog("", "")
        } else {
            val userInfoJson = SharePrefManager.get<String?>(UserInfoOnServerSharePre::class.java)
            var clientInfo: ClientInfo? = null
            // A missing stored string makes the non-null assertion throw, and the catch turns that
            // into a null clientInfo, the same as malformed JSON. Absent keys become empty strings
            // through optString.
            try {
                val jsonObject = JSONObject(userInfoJson!!)
                clientInfo = ClientInfo(
                        jsonObject.optString("name"),
                        jsonObject.optString("reseller_phone_number"),
                        jsonObject.optString("bound_phone_number"),
                        jsonObject.optString("pic_whatsapp_id")
                )
            } catch (e: Throwable) {
            }
            // Both id and region must be non-blank for a direct pre-fill. Otherwise clearInput
            // shows the progress dialog and the number is fetched in a coroutine, with
            // LoginPhoneInfoHandler given to the fetch.
            if (!clientInfo?.id.isNullOrBlank() && !clientInfo?.region.isNullOrBlank()) {
                presenter.showPhoneHint(clientInfo?.id, clientInfo?.region)
            } else {
                presenter.view?.clearInput()
                if (presenter.model != null) {
                    val infoHandler = LoginPhoneInfoHandler(presenter)
                    MainScope().launch { FetchUserPhoneInfoCoroutine.run(infoHandler) }
                }
            }
        }
        // Runs for every page type once the fields are prepared; onIdTokenMissing offers a retry
        // that calls it again.
        presenter.syncPhoneBind(intent)
        // The page-show event is sent only for the two bind page types.
        if (presenter.getPageType(intent) == phoneBind || presenter.getPageType(intent) == PhoneLoginPageType.PhoneLoginAndBind) {
            bundleOf("type" to "bind_phone").apply {
                putString("from", loginSource)
            }.let { StatisticsReporter.logFirebaseEvent("page_show", it) }
        }
        // Touches on the scrolling root go to the shared TouchHideKeyboardListener instance.
        mBinding.scrollView.setOnTouchListener(TouchHideKeyboardListener.INSTANCE)
        // The login page records the start of a phone login each time initViews runs.
        if (presenter.getPageType(intent) == phoneLogin) {
            bundleOf("type" to "begin", "about" to "phone").apply {
                putString("result", "success")
                putString("fail_reason", "")
            }.let { StatisticsReporter.logFirebaseEvent("login_event", it) }
        }
    }

    /**
     * Sets the number field's placeholder hint; initViews passes the number hint text here.
     */
    override fun showPhoneError(error: String) {
        mBinding.phoneNumberEditText.hint = error
    }

    /**
     * Shows a message under the number field; the next edit in either field hides it again.
     */
    override fun showCodeError(error: String) {
        mBinding.phoneNumberErrorHint.text = error
        mBinding.phoneNumberErrorHint.visibility = View.VISIBLE
    }

    /**
     * Asks for confirmation before login. Confirming hides both error messages, closes the dialog
     * and starts login with the code, the prefix and the number held in the tag. Closing only
     * dismisses the dialog, and on bind pages either choice is logged. With forceConfirm the
     * dialog is built non-cancelable.
     */
    fun showLoginTipDialog(message: String, forceConfirm: Boolean) {
        tipDialog = DialogParams(this).apply {
            layoutRes = R.layout.login_tip_dialog1
            tipText = message
            actionCallback = object : ActionCallback {
                override fun onAction() {
                    mBinding.phoneNumberErrorHint.visibility = View.INVISIBLE
                    mBinding.phoneVerificationErrorHint.visibility = View.INVISIBLE
                    tipDialog?.dismiss()
                    presenter.startLoginByPhone(
                            this@LoginPhoneActivity,
                            mBinding.phoneVerificationEditText.text?.toString().orEmpty(),
                            intent,
                            phonePrefix,
                            mBinding.phoneNumberEditText.tag?.toString().orEmpty()
                    )
                    val pageType = presenter.getPageType(intent)
                    if (pageType == PhoneLoginPageType.PhoneBind ||
                            pageType == PhoneLoginPageType.PhoneLoginAndBind) {
                        val bundle = Bundle().apply {
                            putString("type", "login_confirm_popup")
                            putString("about", "confirm")
                            putString("from", loginSource)
                        }
                        StatisticsReporter.logFirebaseEvent("button_click", bundle)
                    }
                }
            }
            closeCallback = object : ResultCallback {
                override fun onResult() {
                    tipDialog?.dismiss()
                    val pageType = presenter.getPageType(intent)
                    if (pageType == PhoneLoginPageType.PhoneBind ||
                            pageType == PhoneLoginPageType.PhoneLoginAndBind) {
                        val bundle = Bundle().apply {
                            putString("type", "login_confirm_popup")
                            putString("about", "cancel")
                            putString("from", loginSource)
                        }
                        StatisticsReporter.logFirebaseEvent("button_click", bundle)
                    }
                }
            }
            // When the dialog reports its dismissal, showLoading runs, which dismisses the
            // progress dialog if one exists.
            dismissListener = object : DismissCallback {
                override fun onDismiss() {
                    showLoading()
                }
            }
            cancelable = !forceConfirm
        }.let { CustomDialog(it.context, it) }.also {
            it.showFullScreen()
        }
    }

    /**
     * Closes the sync-failure dialog, if onIdTokenMissing opened one.
     */
    override fun onLoginSuccess() {
        syncFailDialog?.dismiss()
    }

    /**
     * Shows a non-cancelable dialog whose single action closes it and runs syncPhoneBind again.
     * The user can retry this way until onLoginSuccess closes the dialog or the retry reports the
     * failure once more.
     */
    override fun onIdTokenMissing() {
        syncFailDialog = DialogParams(this).apply {
            layoutRes = R.layout.login_tip_dialog
            tipText = getString(R.string.phone_login_sync_firebase_info_fail)
            actionCallback = object : ActionCallback {
                override fun onAction() {
                    syncFailDialog?.dismiss()
                    presenter.syncPhoneBind(intent)
                }
            }
            cancelable = false
        }.let { CustomDialog(it.context, it) }.also {
            it.showFullScreen()
        }
    }

    /**
     * A non-cancelable notice whose action ends the page through onLoginResult(false), so
     * RESULT_OK is not set.
     */
    override fun showOldAccountDialog(message: String) {
        tipDialog = DialogParams(this).apply {
            layoutRes = R.layout.login_tip_dialog
            tipText = message
            actionCallback = object : ActionCallback {
                override fun onAction() {
                    onLoginResult(false)
                }
            }
            cancelable = false
        }.let { CustomDialog(it.context, it) }.also {
            it.showFullScreen()
        }
        LoginTracker.track("type", "old_google_account", StatisticsReporter, "popup_show")
    }

    /**
     * Swaps the send button for the countdown and starts CountdownTask on the main handler.
     * Removing pending posts first keeps a single chain of one-second ticks. countdownSeconds is
     * not reset here, so a restart in the middle of a count carries on from the current value.
     */
    override fun showRetryPrompt() {
        mBinding.phoneVerificationSend.visibility = View.GONE
        mBinding.phoneVerificationCountDown.visibility = View.VISIBLE
        handler.removeCallbacks(countdownTask)
        handler.post(countdownTask)
    }

    /**
     * Sets the send button's label and stores index in its tag; onClick reads the tag to report a
     * first or a repeated send.
     */
    override fun showCountdown(countdown: String, index: Int) {
        mBinding.phoneVerificationSend.text = countdown
        mBinding.phoneVerificationSend.tag = index
    }

    /**
     * Sets the text of the code field's hint overlay.
     */
    override fun showNoticeText(text: String) {
        mBinding.phoneVerificationEditHint.text = text
    }

    /**
     * Sets the change-number button's label.
     */
    override fun showSmsCode(text: String) {
        mBinding.phoneNumberChange.text = text
    }

    /**
     * Only success sets RESULT_OK. In either case the progress dialog is dismissed before the
     * activity finishes.
     */
    override fun onLoginResult(success: Boolean) {
        if (success) {
            setResult(RESULT_OK)
        }
        showLoading()
        finish()
    }

    /**
     * Dismisses the progress dialog created by clearInput; if none was ever created, this does
     * nothing.
     */
    override fun showLoading() {
        loadingDialog?.dismiss()
    }

    /**
     * Switches between the bind and login headings. PhoneLoginAndBind, and any other type, leave
     * the layout's visibility unchanged.
     */
    override fun navigateToPage(pageType: PhoneLoginPageType) {
        when (pageType) {
            PhoneLoginPageType.PhoneBind -> {
                mBinding.phoneBindTitle.visibility = View.VISIBLE
                mBinding.phoneBindDesc.visibility = View.VISIBLE
                mBinding.phoneLoginTitle.visibility = View.GONE
            }
            PhoneLoginPageType.PhoneLogin -> {
                mBinding.phoneBindTitle.visibility = View.GONE
                mBinding.phoneBindDesc.visibility = View.GONE
                mBinding.phoneLoginTitle.visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    override fun showAgreements(logo: String, policies: List<PolicyText>) {
        val spannableString = SpannableStringBuilder()
        val color = ContextCompat.getColor(this, R.color.login_policy_link_color)
        for (policy in policies) {
            if (policy.text.isNotEmpty()) {
                val pStart = spannableString.length
                val pEnd = pStart + policy.text.length
                spannableString.append(policy.text).append(" ")
                if (policy.url.trim().isNotEmpty()) {
                    spannableString.setSpan(
                            ForegroundColorSpan(color),
                            pStart,
                            pEnd,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    spannableString.setSpan(
                            PolicyLinkSpan(policy),
                            pStart,
                            pEnd,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
        mBinding.phoneLoginPolicyText.text = spannableString
        // LinkMovementMethod is needed so that taps on a ClickableSpan reach PolicyLinkSpan.
        mBinding.phoneLoginPolicyText.movementMethod = LinkMovementMethod.getInstance()
        // The logo argument is never displayed; it is kept in the tag as the toast text for an
        // unchecked policy box.
        mBinding.phoneLoginPolicyText.tag = logo
    }

    /**
     * The login page gets a non-cancelable dialog whose action starts login with the current
     * inputs and then dismisses it. Bind pages get the forced confirmation of showLoginTipDialog.
     * Tip texts come from config when non-blank, otherwise from local strings.
     */
    @SuppressLint("SetTextI18n")
    override fun finishLogin() {
        if (presenter.getPageType(intent) == PhoneLoginPageType.PhoneLogin) {
            tipDialog = DialogParams(this).apply {
                layoutRes = R.layout.login_tip_dialog
                tipText = presenter.model?.loadLoginConfig()?.phoneLoginConfirmTipLoginAuto.takeIf {
                    !it.isNullOrBlank()
                } ?: getString(R.string.phone_login_confirm_tip_login_auto)
                val submitText = presenter.model?.loadLoginConfig()?.phoneLoginConfirm2.takeIf {
                    !it.isNullOrBlank()
                } ?: getString(R.string.login_login)
                actionCallback = object : ActionCallback {
                    override fun onAction() {
                        mBinding.phoneNumberErrorHint.visibility = View.INVISIBLE
                        mBinding.phoneVerificationErrorHint.visibility = View.INVISIBLE
                        presenter.startLoginByPhone(
                                this@LoginPhoneActivity,
                                mBinding.phoneVerificationEditText.text?.toString().orEmpty(),
                                intent,
                                phonePrefix,
                                mBinding.phoneNumberEditText.tag?.toString().orEmpty()
                        )
                        tipDialog?.dismiss()
                    }
                }
                cancelable = false
            }.let { CustomDialog(it.context, it) }.also {
                it.showFullScreen()
            }
        } else {
            showLoginTipDialog(presenter.model?.loadLoginConfig()?.phoneLoginConfirmTipAuto.takeIf {
                !it.isNullOrBlank()
            } ?: getString(R.string.phone_login_confirm_tip_auto), true)
        }
    }

    /**
     * Opens a non-cancelable dialog showing text, whose action empties the number, its tag and the
     * code. On bind pages the popup is reported as phone_be_bound.
     */
    override fun showTitle(text: String) {
        tipDialog = DialogParams(this).apply {
            layoutRes = R.layout.login_tip_dialog
            tipText = text
            actionCallback = object : ActionCallback {
                override fun onAction() {
                    mBinding.phoneNumberEditText.setText("")
                    mBinding.phoneNumberEditText.tag = ""
                    mBinding.phoneVerificationEditText.setText("")
                    tipDialog?.dismiss()
                }
            }
            cancelable = false
        }.let { CustomDialog(it.context, it) }.also {
            it.showFullScreen()
        }
        if (presenter.getPageType(intent) == PhoneLoginPageType.PhoneBind ||
                presenter.getPageType(intent) == PhoneLoginPageType.PhoneLoginAndBind) {
            bundleOf("type" to "phone_be_bound").apply {
                putString("from", loginSource)
            }.let { StatisticsReporter.logFirebaseEvent("popup_show", it) }
        }
    }

    /**
     * Sets the confirm button's label.
     */
    override fun showSubtitle(text: String) {
        mBinding.phoneLoginConfirm.text = text
    }

    /**
     * Sets the bind description text.
     */
    override fun showButtonText(text: String) {
        mBinding.phoneBindDesc.text = text
    }

    /**
     * Sets the login heading text.
     */
    override fun showMessage(text: String) {
        mBinding.phoneLoginTitle.text = text
    }

    /**
     * Sets the bind heading text.
     */
    override fun showCountryCode(code: String) {
        mBinding.phoneBindTitle.text = code
    }

    /**
     * Back is ignored while the progress dialog is showing. On the bind page two presses within
     * 1000 ms are needed. lastBackPressTime starts at 0, so the first press always shows the exit
     * toast and returns. For example, presses at 5000 and 5600 ms are 600 ms apart, so the second
     * one closes the page. Other pages close at once.
     */
    override fun onBackPressed() {
        if (loadingDialog?.isShowing == true) {
            return
        }
        val pageType = presenter.getPageType(intent)
        if (pageType == PhoneLoginPageType.PhoneBind) {
            val curTime = System.currentTimeMillis()
            if (curTime - lastBackPressTime < 1000) {
                super.onBackPressed()
            } else {
                val toast = ToastCompat.makeText(this, getString(R.string.login_exit_app_toast), 0)
                try {
                    toast.toast.show()
                } catch (e: Throwable) {
                }
                lastBackPressTime = curTime
                return
            }
        } else {
            super.onBackPressed()
        }
        // Reached only after super.onBackPressed has run. A flow that had already requested a code
        // is logged as ended with -1 and the reason user cancel.
        if (presenter.verificationRequested) {
            presenter.logLoginEnd(intent, -1, "user cancel", "", "", "onBack")
        }
        // Every page except the bind page signs the account out when it is left with back.
        if (presenter.getPageType(intent) != PhoneLoginPageType.PhoneBind) {
            AccountManager.signOut()
        }
    }

    /**
     * A null view, or an id not listed below, returns without effect.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.phone_verification_send -> {
                mBinding.phoneNumberErrorHint.visibility = View.INVISIBLE
                mBinding.phoneVerificationErrorHint.visibility = View.INVISIBLE
                // The number passed is the tag, not the visible text. The callback receives the
                // presenter's verdict and realPhoneNumber, the number the presenter worked with.
                presenter.checkCanSendVerification(this, intent, phonePrefix, mBinding.phoneNumberEditText.tag?.toString(),
                        requestVerify = true, trackFirebase = true,
                        callback = object : LoginPhonePresenter.ResultCallback {
                            override fun onResult(result: Boolean, realPhoneNumber: String) {
                                if (result) {
                                    val activity: Activity = this@LoginPhoneActivity
                                    val pageIntent = activity.intent
                                    // Reuse the earlier verification when the same number was already verified
                                    if (presenter.verifyCodeAutoComplete && presenter.loginUseCase != null &&
                                            presenter.verifiedPhoneNumber == realPhoneNumber) {
                                        presenter.view?.finishLogin()
                                        presenter.logVerifyCodeResult(true, "", pageIntent)
                                    } else {
                                        // A fresh code is needed. The number is recorded for the
                                        // reuse check above, clearInput shows the progress dialog,
                                        // and any earlier loginUseCase is dropped, so the reuse
                                        // check cannot pass again until a new one is set.
                                        presenter.verifiedPhoneNumber = realPhoneNumber
                                        presenter.view?.clearInput()
                                        presenter.loginUseCase = null
                                        val verifyCallback = SendCodeResultHandler(presenter, activity, pageIntent, realPhoneNumber)
                                        // The verify action takes the number with a leading plus
                                        // and is run on the main thread through MainThreadPoster;
                                        // its outcome goes to SendCodeResultHandler.
                                        val phoneNumber = "+" + realPhoneNumber
                                        MainThreadPoster.runOnMainThread(VerifyPhoneNumberAction(verifyCallback, activity, phoneNumber, 60L, ""))
                                    }
                                }
                                // Runs whether or not the check passed. While the first-try flag
                                // is set, one tracking event and one Firebase event are sent with
                                // the prefix plus the tagged number. The flag is then cleared, so
                                // they fire only once.
                                if (SharePrefManager.get<Boolean>(LoginFirstTrySharePref::class.java)) {
                                    StatisticsReporter.trackAdjustEvent("n9r16w",
                                            bundleOf("login_type" to "phone", "input_phone_num" to phonePrefix + mBinding.phoneNumberEditText.tag),
                                            false, null, null, null)
                                    StatisticsReporter.logFirebaseEvent("first_try_phone_login",
                                            bundleOf("login_type" to "phone", "input_phone_num" to phonePrefix + mBinding.phoneNumberEditText.tag))
                                    SharePrefManager.put(LoginFirstTrySharePref::class.java, false)
                                }
                                if (presenter.getPageType(intent) == PhoneLoginPageType.PhoneLogin) {
                                    LoginTracker.track("type", "phone", StatisticsReporter, "login_begin")
                                } else {
                                    LoginTracker.track("type", "phone_bind", StatisticsReporter, "login_begin")
                                }
                                // Reports first while the send button's tag is 0, as set in
                                // initViews, and again for any other tag value, including null.
                                bundleOf("type" to "verify_code", "about" to if (mBinding.phoneVerificationSend.tag == 0) "first" else "again", "result" to result.toString()).apply {
                                    putString("from", loginSource)
                                }.let { StatisticsReporter.logFirebaseEvent("button_click", it) }
                            }
                        })
            }
            R.id.phone_login_confirm -> {
                // The policy box only blocks confirmation while its row is visible, which
                // initViews limits to the bind page.
                if (mBinding.phoneLoginPolicyContainer.visibility != View.VISIBLE || mBinding.phoneLoginPolicyCheck.isChecked) {
                    presenter.checkCanSendVerification(this, intent, phonePrefix, mBinding.phoneNumberEditText.tag?.toString(),
                            requestVerify = true, trackFirebase = false,
                            callback = object : LoginPhonePresenter.ResultCallback {
                                override fun onResult(result: Boolean, realPhoneNumber: String) {
                                    if (result) {
                                        // Bind pages ask for confirmation first; the login page
                                        // starts login at once.
                                        if (presenter.getPageType(intent) != PhoneLoginPageType.PhoneLogin) {
                                            showLoginTipDialog(presenter.model?.loadLoginConfig()?.phoneLoginConfirmTip.takeIf { !it.isNullOrBlank() }
                                                    ?: getString(R.string.phone_login_confirm_tip), false)
                                        } else {
                                            mBinding.phoneNumberErrorHint.visibility = View.INVISIBLE
                                            mBinding.phoneVerificationErrorHint.visibility = View.INVISIBLE
                                            presenter.startLoginByPhone(
                                                    this@LoginPhoneActivity,
                                                    mBinding.phoneVerificationEditText.text?.toString().orEmpty(),
                                                    intent,
                                                    phonePrefix,
                                                    mBinding.phoneNumberEditText.tag?.toString().orEmpty()
                                            )
                                        }
                                    }
                                }
                            })
                } else {
                    // Unchecked policy box: the toast text stored by showAgreements is shown, and
                    // an empty text shows nothing.
                    val message: CharSequence = mBinding.phoneLoginPolicyText.tag!!.toString()
                    if (message.isNotEmpty()) {
                        val toast = ToastCompat.makeText(this, message, 0)
                        try {
                            toast.toast.show()
                        } catch (e: Throwable) {
                        }
                    }
                }
            }
            R.id.phone_number_change -> {
                // Clearing the field runs the watcher. showLinkDialog only reveals this button for
                // a non-blank number, so the empty text differs from lastPhoneText and the watcher
                // hides the button. The tag is then cleared explicitly.
                mBinding.phoneNumberEditText.setText("")
                mBinding.phoneNumberEditText.tag = ""
                bundleOf("type" to "bind_phone_change_number").apply {
                    putString("from", loginSource)
                }.let { StatisticsReporter.logFirebaseEvent("button_click", it) }
            }
            R.id.phone_bind_title, R.id.phone_login_title -> {
                // Quick repeated taps on the title toggle the country prefix picker
                if (SystemClock.elapsedRealtime() - lastTapTime > 800) {
                    tapCount = 0
                } else {
                    tapCount++
                }
                lastTapTime = SystemClock.elapsedRealtime()
                if (tapCount >= 9) {
                    tapCount = 0
                    // Hiding the picker brings back the fixed label and the default prefix.
                    // Showing it installs PrefixSelectListener and selects the first entry.
                    if (isPrefixPickerVisible) {
                        mBinding.phoneNumberPre.visibility = View.VISIBLE
                        mBinding.phoneNumberPreSpinner.visibility = View.GONE
                        phonePrefix = "+62"
                        isPrefixPickerVisible = false
                    } else {
                        mBinding.phoneNumberPre.visibility = View.GONE
                        mBinding.phoneNumberPreSpinner.visibility = View.VISIBLE
                        mBinding.phoneNumberPreSpinner.onItemSelectedListener = PrefixSelectListener(v, this@LoginPhoneActivity)
                        mBinding.phoneNumberPreSpinner.setSelection(0)
                        isPrefixPickerVisible = true
                    }
                }
            }
            else -> return
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only one instance of this page is kept alive
        val list = ActivityTracker.getActivitiesOf(LoginPhoneActivity::class.java)
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val reference = iterator.next() as WeakReference<*>
            // Cleared references and this instance itself are skipped; a failed cast is swallowed
            // by the catch.
            try {
                val activity = reference.get() as LoginPhoneActivity?
                if (activity == null || activity == this) {
                    continue
                }
                // Each other live instance is finished before super.onCreate runs, so this
                // instance sets itself up while the earlier ones are already closing.
                activity.finish()
            } catch (e: Throwable) {
            }
        }
        // The returned list is emptied after the sweep.
        list.clear()
        super.onCreate(savedInstanceState)
    }

    /**
     * Login pages forget the typed number when destroyed, so the next one starts empty. The bind
     * page keeps it for initViews to restore.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (presenter.getPageType(intent) == PhoneLoginPageType.PhoneLogin ||
                presenter.getPageType(intent) == PhoneLoginPageType.PhoneLoginAndBind) {
            LoginPhonePresenter.lastPhoneNumber = ""
        }
    }

    override fun onStart() {
        super.onStart()
        SystemClock.elapsedRealtime()
    }

    override fun onStop() {
        super.onStop()
        SystemClock.elapsedRealtime()
    }

    /**
     * Reports whether the activity is still active, as decided by ActivityStateUtil.
     */
    override fun isViewActive(): Boolean {
        return ActivityStateUtil.isActive(this)
    }

    /**
     * Sets the countdown label's initial text; CountdownTask overwrites it on every tick.
     */
    override fun showPhoneNumber(text: String) {
        mBinding.phoneVerificationCountDown.text = text
    }

    /**
     * Shows a message under the code field; the next edit hides it.
     */
    override fun showTip(text: String) {
        mBinding.phoneVerificationErrorHint.text = text
        mBinding.phoneVerificationErrorHint.visibility = View.VISIBLE
    }

    /**
     * Shows the progress dialog. It is created on first use and not shown again while already
     * visible; showLoading dismisses it.
     */
    override fun clearInput() {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog(this)
        }
        if (loadingDialog?.isShowing == false) {
            loadingDialog?.show()
        }
    }

    /**
     * Shows phoneNumber in the field while the tag receives realPhoneNumber, which requests then
     * use. lastPhoneText is set before setText, so the watcher sees an unchanged number. It
     * therefore neither overwrites the static number and the tag nor hides the change button.
     */
    override fun showLinkDialog(phoneNumber: String, realPhoneNumber: String) {
        lastPhoneText = phoneNumber
        mBinding.phoneNumberEditText.setText(phoneNumber)
        mBinding.phoneNumberEditText.tag = realPhoneNumber
        // The change button appears only for a non-blank pre-filled number, and bind pages report
        // that it was shown.
        if (phoneNumber.isBlank()) {
            mBinding.phoneNumberChange.visibility = View.GONE
        } else {
            mBinding.phoneNumberChange.visibility = View.VISIBLE
            if (presenter.getPageType(intent) == PhoneLoginPageType.PhoneBind ||
                    presenter.getPageType(intent) == PhoneLoginPageType.PhoneLoginAndBind) {
                bundleOf(
                        "type" to "bind_phone_change_number"
                ).apply {
                    putString("from", loginSource)
                }.let { StatisticsReporter.logFirebaseEvent("button_show", it) }
            }
        }
    }

    /**
     * Each run shows the remaining seconds and then either posts itself again a second later and
     * decrements, or, at 0, resets to 60 and brings back the send button. Starting from 60 it
     * shows 60, 59, ..., 0, which is 61 ticks before the send button returns.
     */
    inner class CountdownTask : Runnable {
        override fun run() {
            // The seconds are passed as a String, so the wait text's placeholder must accept a
            // string; a numeric conversion would make format throw.
            mBinding.phoneVerificationCountDown.text = String.format(getString(R.string.phone_login_get_verification_wait), countdownSeconds.toString())
            if (countdownSeconds > 0) {
                handler.postDelayed(this, 1000)
            } else {
                // The value is reset here for the next round, which then starts at 60 again.
                countdownSeconds = 60
                mBinding.phoneVerificationSend.visibility = View.VISIBLE
                mBinding.phoneVerificationCountDown.visibility = View.GONE
                handler.removeCallbacks(this)
                return
            }
            // The decrement comes after the next tick is posted, but that tick runs later on the
            // main thread, so it sees the decremented value.
            countdownSeconds--
        }
    }

    /**
     * Opens the router's web page route with the policy's url when its span is tapped.
     */
    class PolicyLinkSpan(private val policy: PolicyText) : ClickableSpan() {
        override fun onClick(widget: View) {
            RouteNavigator.buildPostcard("/web/normal")
                    .withString("web_url", policy.url).navigation()
        }
    }

    /**
     * Writes the prefix string array entry at the spinner position into the activity's
     * phonePrefix; view only supplies the resources.
     */
    class PrefixSelectListener(
            private val view: View,
            private val activity: LoginPhoneActivity
    ) : AdapterView.OnItemSelectedListener {

        override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
            val prefixes = view.resources.getStringArray(R.array.login_phone_number_pre)
            activity.phonePrefix = prefixes[position]
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /**
     * Prefix sent with every verification and login request; it returns to the default whenever
     * the picker is hidden.
     */
    private var phonePrefix = "+62"
    /**
     * Main-looper handler that runs CountdownTask.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Seconds left in the resend countdown; CountdownTask decrements it and resets it to 60 on
     * reaching 0.
     */
    private var countdownSeconds = 60
    /**
     * Whether the title-tap toggle currently shows the spinner instead of the fixed label.
     */
    private var isPrefixPickerVisible = false
    private val countdownTask = CountdownTask()
    /**
     * Time of the last back press that showed the exit toast on the bind page.
     */
    private var lastBackPressTime = 0L
    /**
     * Created by clearInput and dismissed by showLoading; while it is showing, back presses are
     * ignored.
     */
    private var loadingDialog: ProgressDialog? = null
    /**
     * Holds the most recent confirmation or notice dialog; each new one replaces the reference.
     */
    private var tipDialog: CustomDialog? = null
    /**
     * The retry dialog from onIdTokenMissing, which onLoginSuccess closes.
     */
    private var syncFailDialog: CustomDialog? = null
    /**
     * Time of the previous title tap, from elapsedRealtime, compared against the 800 ms gap.
     */
    private var lastTapTime = 0L
    /**
     * Count of quick title taps since the last restart; the picker toggles when it reaches 9.
     */
    private var tapCount = 0
    /**
     * The display number last placed by showLinkDialog; the watcher treats text equal to it as not
     * typed by the user.
     */
    private var lastPhoneText = ""
}
