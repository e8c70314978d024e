/*
 * Shows the second login screen, with Google and phone sign-in, and serves as the LoginView for
 * LoginPresenter. initViews asks the presenter to bind the page, which calls back into the view
 * methods here; several of these do nothing. The Google button shows a reusable progress dialog
 * and starts the presenter's Google flow. Results come back through setLoading, showPassword or a
 * LoginResultEvent from the EventBus, which is subscribed in onCreate and dropped in onDestroy.
 * The phone button and the tip dialog's action both open the phone login route with the same web
 * extras.
 */
package com.fenreto.feature.login.login

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBindings
import androidx.core.content.ContextCompat as ColorResolver
import com.alibaba.android.arouter.facade.annotation.Route
import com.fenreto.feature.login.login_phone.PhoneLoginView
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import databinding.LoginSecondBinding
import app.dialog.AppUpgradeDialog
import app.dialog.CustomDialog
import app.dialog.ProgressDialog
import app.resources3.RoundedColorDrawable
import app.event.LoginResultEvent
import app.download.EventBus
import app.idle.IdleTimeoutActivity
import login.R.color as Colors
import login.R.layout as Layouts
import login.ViewIds
import app.login.helper.LoginDismissListener
import app.login.helper.LoginView
import mvp.MvpView
import app.login.policy.PolicyText
import nav.routes.RouteNavigator
import app.util.ActivityStateUtil
import app.statistics.StatisticsReporter
import app.view.setThrottledClick

/**
 * Reached through this router path; the activity is also the MVP view, since createMvpView returns
 * this.
 */
@Route(path = "/login/login_second")
class LoginSecondActivity : IdleTimeoutActivity<LoginPresenter>(), LoginView, View.OnClickListener {
    /**
     * Set from SystemClock.elapsedRealtime in onStart and read in onStop to time each visible
     * period.
     */
    private var startTime: Long = 0

    override fun showMessage(text: String) {
        binding.loginTvLogin.setText(text)
    }

    override fun showHint(text: String) {}

    override fun createContentView(): View {
        return binding.root
    }

    /**
     * The page is bound before clicks are wired up; the lazy binding is created on its first use,
     * here or in createContentView.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        (presenter as LoginPresenter).bindLoginPage()

        binding.loginIvBack.setThrottledClick(this)
        binding.loginTvLoginPhone.setThrottledClick(this)
        binding.loginTvLoginPhone.background = RoundedColorDrawable(Color.parseColor("#1977F2"), 5f)
        binding.loginTvLogin.setThrottledClick(this)
    }

    /**
     * Inflates the layout and looks up each required child by id in turn. id always holds the id
     * being looked up, so when a lookup returns null, the exception names that missing view. A
     * binding is returned only when all eight lookups succeed.
     */
    private val binding by lazy {
        val rootView = layoutInflater.inflate(Layouts.login_activity_login_second, null, false)
        var id = ViewIds.gl_left
        val gl_left = ViewBindings.findChildViewById<Guideline>(rootView, id)
        if (gl_left != null) {
            id = ViewIds.gl_right
            val gl_right = ViewBindings.findChildViewById<Guideline>(rootView, id)
            if (gl_right != null) {
                id = ViewIds.gl_top
                val gl_top = ViewBindings.findChildViewById<Guideline>(rootView, id)
                if (gl_top != null) {
                    id = ViewIds.login_iv_back
                    val login_iv_back = ViewBindings.findChildViewById<ImageView>(rootView, id)
                    if (login_iv_back != null) {
                        id = ViewIds.login_tv_login
                        val login_tv_login = ViewBindings.findChildViewById<TextView>(rootView, id)
                        if (login_tv_login != null) {
                            id = ViewIds.login_tv_login_phone
                            val login_tv_login_phone = ViewBindings.findChildViewById<TextView>(rootView, id)
                            if (login_tv_login_phone != null) {
                                id = ViewIds.login_tv_policy
                                val login_tv_policy = ViewBindings.findChildViewById<TextView>(rootView, id)
                                if (login_tv_policy != null) {
                                    id = ViewIds.tv_login_way
                                    val tv_login_way = ViewBindings.findChildViewById<TextView>(rootView, id)
                                    if (tv_login_way != null) {
                                        return@lazy LoginSecondBinding(rootView as ConstraintLayout, gl_left, gl_right, gl_top, login_iv_back, login_tv_login, login_tv_login_phone, login_tv_policy, tv_login_way)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = rootView.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: ${resourceName}")
    }

    /**
     * Created on the first Google click and reused after that; its dismiss listener is a
     * LoginDismissListener for this activity.
     */
    var loadingDialog: ProgressDialog? = null

    private var tipDialog: CustomDialog? = null

    /**
     * Called by the presenter with isFromWeb and by eventListener with false. Only true sets
     * RESULT_OK, and false leaves any earlier result in place. Either way, the progress dialog is
     * dismissed and the activity finishes.
     */
    override fun setLoading(loading: Boolean) {
        if (loading) {
            setResult(Activity.RESULT_OK)
        }
        showCountdown()
        finish()
    }

    override fun setButtonEnabled(enabled: Boolean) {}

    override fun showStatus(text: String, level: Int) {}

    /**
     * Dismisses the progress dialog if one was ever created, and does nothing otherwise.
     */
    override fun showCountdown() {
        loadingDialog?.dismiss()
    }

    override fun showToken(token: String) {}

    override fun showUserName(name: String) {
        binding.loginTvLoginPhone.setText(name)
    }

    /**
     * Builds one text from each policy's text plus a space. Each span covers the policy text but
     * not the space: "Terms" then "Privacy" give spans 0–5 and 6–13 in "Terms Privacy ". Entries
     * with empty text are skipped entirely.
     */
    override fun showPhoneOptions(
        logoUrl: String,
        policies: MutableList<PolicyText>
    ) {
        val spannableTxt = SpannableStringBuilder()
        val color = ColorResolver.getColor(this, Colors.login_policy_link_color)
        for (p2 in policies) {
            var start = 0
            if (p2.text.isNotEmpty()) {
                start = spannableTxt.length
                val end = (spannableTxt.length + p2.text.length)
                spannableTxt.append(p2.text).append(" ")
                // Only entries with a link are colored and clickable
                val isLinkable = p2.url.trim().isNotEmpty()
                if (isLinkable) {
                    spannableTxt.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    val span = PolicyLinkSpan(p2)
                    spannableTxt.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
        }
        binding.loginTvPolicy.text = spannableTxt
        // LinkMovementMethod is needed so the ClickableSpans receive taps.
        binding.loginTvPolicy.movementMethod = LinkMovementMethod.getInstance()
        // logoUrl is not displayed; it is only kept as the policy view's tag.
        binding.loginTvPolicy.setTag(logoUrl)
    }

    override fun clearInput() {
        AppUpgradeDialog.showIfNeeded(this)
    }

    override fun showProgress(value: Int) {
    }

    /**
     * Shows the unregistered-account tip full screen, and its action closes the tip and opens
     * phone login. A popup_show event is logged each time it is shown.
     */
    override fun showPassword(text: String) {
        val clickText = CustomDialog.DialogParams(this).apply {
            layoutRes = Layouts.login_tip_dialog
            tipText = text
            actionCallback = object : CustomDialog.ActionCallback {
                override fun onAction() {
                    tipDialog?.dismiss()
                    showLoginError(PhoneLoginView.PhoneLoginPageType.PhoneLogin)
                }
            }
            cancelable = true
            dismissOnContainerClick = true
        }
        tipDialog = CustomDialog(clickText.context, clickText)
        tipDialog?.showFullScreen()
        StatisticsReporter.logFirebaseEvent("popup_show", Bundle().apply {
            putString("type", "google_account_unregistered")
        })
    }

    /**
     * Opens the phone login route with the given page type and the web extras of this activity's
     * intent; getWebExtras is called once for each extra.
     */
    override fun showLoginError(type: PhoneLoginView.PhoneLoginPageType) {
        RouteNavigator.buildPostcard("/login/login_phone").withString("web_url", (presenter as LoginPresenter).getWebExtras(intent).second).withString("page_type", type.pageName).withBoolean("from_web", (presenter as LoginPresenter).getWebExtras(intent).first).navigation()
    }

    /**
     * Kept as one field so the same function instance is passed to subscribe and unsubscribe. Only
     * successful results close the screen.
     */
    private val eventListener: (LoginResultEvent) -> Unit =  { event ->
        if (event.success) {
            setLoading(false)
        }
    }


    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        if (v==null){
            return
        }
        when (v.id) {
            ViewIds.login_iv_back -> finish()
            ViewIds.login_tv_login -> {
                StatisticsReporter.logFirebaseEvent("login_click", Bundle().apply {
                    putString("type", "google")
                })
                StatisticsReporter.logFirebaseEvent("button_click", Bundle().apply {
                    putString("type", "google_account_login")
                })
                StatisticsReporter.logFirebaseEvent("login_event", Bundle().apply {
                    putString("type", "click")
                    putString("about", "google")
                })
                (loadingDialog ?: run {
                    ProgressDialog(this).apply {
                        setOnDismissListener(LoginDismissListener(this@LoginSecondActivity))
                    }
                }.also {
                    loadingDialog = it
                }).apply {
                    if (!isShowing) {
                        show()
                    }
                }
                StatisticsReporter.logFirebaseEvent("login_begin", Bundle().apply {
                    putString("type", "google")
                })
                // This begin event is always logged as a success before the sign-in starts; the
                // real outcome is logged by the presenter's callback.
                StatisticsReporter.logFirebaseEvent("login_event", Bundle().apply {
                    putString("type", "begin")
                    putString("about", "google")
                    putString("result", "success")
                    putString("fail_reason", "")
                })
                (presenter as LoginPresenter).startGoogleLogin(this, intent)
            }

            ViewIds.login_tv_login_phone ->{
                StatisticsReporter.logFirebaseEvent("login_click", Bundle().apply {
                    putString("type", "phone")
                })
                StatisticsReporter.logFirebaseEvent("button_click", Bundle().apply {
                    putString("type", "phone_login")
                })
                StatisticsReporter.logFirebaseEvent("login_event", Bundle().apply {
                    putString("type", "click")
                    putString("about", "phone")
                })
                showLoginError(PhoneLoginView.PhoneLoginPageType.PhoneLogin)
            }
        }
    }

    /**
     * Opens the policy's url in the web route when tapped; it is attached only to entries whose
     * url is not blank.
     */
    class PolicyLinkSpan(private val policy: PolicyText) : ClickableSpan() {
        override fun onClick(widget: View) {
            RouteNavigator.buildPostcard("/web/normal").withString("web_url", policy.url).navigation()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribed after super.onCreate and removed in onDestroy, so results arrive only while
        // the activity exists.
        EventBus.subscribe(LoginResultEvent::class.java,  eventListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.unsubscribe(LoginResultEvent::class.java, eventListener)
    }

    override fun useFullScreen(): Boolean {
        return ActivityStateUtil.isFullScreen(this)
    }

    override fun onStart() {
        super.onStart()
        startTime = SystemClock.elapsedRealtime()
    }

    override fun onStop() {
        super.onStop()
        // elapsedRealtime is monotonic, so wall clock changes do not affect the duration; one
        // page_duration event is sent for each start and stop pair.
        val duration = SystemClock.elapsedRealtime() - startTime
        StatisticsReporter.logFirebaseEvent("page_duration", Bundle().apply {
            putString("type", "LoginSecondActivity")
            putLong("time", duration)
        })
    }

    companion object {
        const val DEFAULT_CODE: Int = 0
    }

    override fun createPresenter(): LoginPresenter = LoginPresenter()

    override fun createMvpView(): MvpView = this

    override fun getStatusBarColor() = -1
}
