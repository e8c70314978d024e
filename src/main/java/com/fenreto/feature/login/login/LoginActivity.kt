/*
 * Runs the login screen, which shows either a splash overlay or the login content with Google and
 * phone buttons, linked policy text and a contact entry. initViews reads the web extras from the
 * presenter and decides whether to keep the splash and post the presenter's dismissRunnable after
 * three seconds, or to show the content and bind the page at once. The presenter then fills the
 * screen through the LoginView callbacks, which set images, colours and texts. A login ends
 * through setLoading or through a successful LoginResultEvent from the EventBus, which is
 * registered in onCreate and unregistered in onDestroy; either way the loading dialog is dismissed
 * and the activity finishes.
 */
package com.fenreto.feature.login.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBindings
import app.dialog.AppUpgradeDialog
import app.dialog.CustomDialog
import app.dialog.ProgressDialog
import app.solraren.ActivityTracker
import app.solraren.DeviceInfo
import app.solraren.getMainHandler
import app.event.GooglePlayRateEvent
import app.event.LoginResultEvent
import app.idle.IdleTimeoutActivity
import app.login.helper.LoginDismissListener
import app.login.helper.LoginTracker
import app.login.helper.LoginView
import app.login.policy.PolicyText
import app.statistics.StatisticsReporter
import androidx.core.os.bundleOf
import app.download.EventBus
import app.view.setThrottledClick as setDebounceClick
import androidx.core.content.ContextCompat as ColorResolver
import com.alibaba.android.arouter.facade.annotation.Route
import com.fenreto.feature.common.sharedpref.LoginFirstTrySharePref
import com.fenreto.feature.login.login_phone.PhoneLoginView
import com.fenreto.feature.login.view.LoginBottomArcView
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import databinding.LoginActivityBinding
import faq.config.RemoteConfigHelper
import image.ImageLoader
import login.R.color as ColorIds
import login.R.drawable as DrawableIds
import login.R.layout as LayoutIds
import login.R.string as StringIds
import login.ViewIds
import mvp.MvpView
import nav.routes.RouteNavigator
import popup.PopupDialog
import prefs.NotificationPrefs
import app.util.ActivityStateUtil

/**
 * Registered under the route "/login/login"; the phone and web pages are reached through the same
 * RouteNavigator postcards in showLoginError and WebLinkSpan.
 */
@Route(path = "/login/login")
class LoginActivity : IdleTimeoutActivity<LoginPresenter>(), LoginView, View.OnClickListener {

    /**
     * Kept in a field so the dialog's own action callback can dismiss it before opening the phone
     * page.
     */
    private var tipDialog: CustomDialog? = null

    /**
     * Builds the binding by hand on first access, which is createContentView. The layout is
     * inflated with no parent, and each required child is looked up in turn. The first lookup that
     * returns null leaves the run block with id still holding that view's id. The root must be a
     * FrameLayout, or the cast fails.
     */
    private val mBinding: LoginActivityBinding by lazy {
        val view = layoutInflater.inflate(LayoutIds.login_activity_login, null, false)
        // Holds the id of the first child view that could not be found
        var id = ViewIds.contact_us
        run {
            val contactUs = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = ViewIds.gl_bottom
            val glBottom = ViewBindings.findChildViewById<Guideline>(view, id) ?: return@run
            id = ViewIds.gl_left
            val glLeft = ViewBindings.findChildViewById<Guideline>(view, id) ?: return@run
            id = ViewIds.gl_right
            val glRight = ViewBindings.findChildViewById<Guideline>(view, id) ?: return@run
            id = ViewIds.login_cl_root
            val loginClRoot = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@run
            id = ViewIds.login_iv_mid
            val loginIvMid = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = ViewIds.login_iv_top
            val loginIvTop = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = ViewIds.login_ll_login
            val loginLlLogin = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run
            id = ViewIds.login_ll_login_phone
            val loginLlLoginPhone = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run
            id = ViewIds.login_splash
            val loginSplash = ViewBindings.findChildViewById<View>(view, id) ?: return@run
            id = ViewIds.login_tv_login
            val loginTvLogin = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = ViewIds.login_tv_login_phone
            val loginTvLoginPhone = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = ViewIds.login_tv_policy
            val loginTvPolicy = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = ViewIds.login_v_horizontal_gap
            val loginVHorizontalGap = ViewBindings.findChildViewById<LoginBottomArcView>(view, id) ?: return@run
            id = ViewIds.space_mid
            val spaceMid = ViewBindings.findChildViewById<Space>(view, id) ?: return@run
            id = ViewIds.space_mid_top
            val spaceMidTop = ViewBindings.findChildViewById<Space>(view, id) ?: return@run
            // Leaves the lazy initializer here, so the throw below is reached only after a failed
            // lookup.
            return@lazy LoginActivityBinding(
                view as FrameLayout, contactUs,
                glBottom, glLeft, glRight,
                loginClRoot, loginIvMid, loginIvTop, loginLlLogin, loginLlLoginPhone,
                loginSplash, loginTvLogin, loginTvLoginPhone, loginTvPolicy, loginVHorizontalGap,
                spaceMid, spaceMidTop
            )
        }
        // Names the resource of the first missing view, for example the name of gl_left if
        // contact_us and gl_bottom were found but gl_left was not.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    /**
     * Taps counted in the current two-second window on the top logo.
     */
    private var clickCount = DEFAULT_VALUE
    /**
     * -1 marks that no tap has been seen yet. Otherwise it holds the elapsedRealtime of the first
     * tap in the current window.
     */
    private var lastClickTime = -1L
    /**
     * Created on the first Google login click and reused after that, so repeated clicks never
     * stack dialogs.
     */
    var loadingDialog: ProgressDialog? = null
    /**
     * Wall-clock time of the last back press that showed the exit hint; 0 means none yet.
     */
    private var lastBackPressTime = 0L
    /**
     * Set in onStart and read in onStop to measure how long the page was visible.
     */
    private var startTime = 0L

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun createContentView(): View {
        return mBinding.root
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val presenter = presenter as LoginPresenter
        // getWebExtras yields a pair: first is whether the launch came from the Google web flow,
        // second is the web URL, which may be empty.
        presenter.getWebExtras(intent).let {
            val isFromGoogleWeb = it.first
            val webUrl = it.second
            // Logs the uuid query parameter only for a web URL that did not come through the
            // Google web flow while the login server is disabled. A URL that fails to parse is
            // treated the same as one with no uuid.
            if (isFromGoogleWeb.not() && webUrl.isNotEmpty() && !presenter.isLoginServerEnabled()) {
                val googleWebServerId = runCatching { Uri.parse(webUrl).getQueryParameter("uuid").orEmpty() }.getOrDefault("")
                if (googleWebServerId.isNotEmpty()) {
                    StatisticsReporter.logFirebaseEvent(
                        "from_whatsapp_link",
                        bundleOf("about" to "app", "page" to "login").also {
                            // The URL is passed through StatisticsReporter.truncate with a limit
                            // of 90 before it goes into the event.
                            it.putString("url", StatisticsReporter.truncate(webUrl, 90))
                            it.putString("uuid", googleWebServerId)
                        }
                    )
                }

            }

            // With is_only_login the splash is skipped: setButtonEnabled(false) hides the splash
            // and shows the login content before the page is bound. Nothing happens if the
            // presenter has no view attached.
            if (intent?.getBooleanExtra("is_only_login", false) == true) {
                presenter.getViewOrNull()?.let {
                    it.setButtonEnabled(false)
                    presenter.bindLoginPage()
                }
            } else {
                // A plain launch with no web URL keeps the splash visible and hands over to the
                // presenter's dismissRunnable after 3000 ms. Any web launch shows the content
                // straight away.
                if (webUrl.isEmpty() && !isFromGoogleWeb) {
                    presenter.getViewOrNull()?.setButtonEnabled(true)
                    getMainHandler().postDelayed(presenter.dismissRunnable, 3000)
                } else {
                    presenter.getViewOrNull()?.let {
                        it.setButtonEnabled(false)
                        presenter.bindLoginPage()
                    }
                }
            }
        }

        val ivTop = mBinding.loginIvTop
        // The top logo uses a plain listener rather than the throttled one, so fast taps all reach
        // the counter in onClick.
        ivTop.setOnClickListener(this)

        val llLogin = mBinding.loginLlLogin
        llLogin.setDebounceClick(this)

        val llLoginPhone = mBinding.loginLlLoginPhone
        llLoginPhone.setDebounceClick(this)

        val tvTel1 = mBinding.contactUs
        tvTel1.setDebounceClick(this)
    }

    @SuppressLint("SetTextI18n")
    override fun onClick(view: View?) {
        view?.apply {
            when (id) {
                ViewIds.login_ll_login -> {
                    // The first-try flag is reported once and then cleared, so later Google clicks
                    // skip this block.
                    if (NotificationPrefs.get<Boolean>(LoginFirstTrySharePref::class.java)) {
                        StatisticsReporter.trackAdjustEvent(
                            "n9r16w", bundleOf("login_type" to "google"), false, null, null, null
                        )
                        LoginTracker.track("login_type", "google", StatisticsReporter, "first_try_phone_login")
                        NotificationPrefs.set(LoginFirstTrySharePref::class.java, false)
                    }
                    StatisticsReporter.logFirebaseEvent(
                        "login_click", Bundle().apply {
                            putString("type", "google")
                        }
                    )
                    StatisticsReporter.logFirebaseEvent(
                        "button_click",
                        Bundle().apply {
                            putString("type", "google_account_login")
                        }
                    )
                    // The dismiss listener is attached only when the dialog is created. The dialog
                    // is shown only if it is not already showing, and then the presenter starts
                    // the Google flow with this activity and its intent.
                    loadingDialog = loadingDialog ?: ProgressDialog(this@LoginActivity).apply {
                        setOnDismissListener(LoginDismissListener(this@LoginActivity))
                    }
                    loadingDialog?.apply {
                        if (isShowing.not()) {
                            show()
                        }
                    }
                    StatisticsReporter.logFirebaseEvent(
                        "login_begin", Bundle().apply {
                            putString("type", "google")
                        }
                    )
                    (presenter as LoginPresenter).startGoogleLogin(this@LoginActivity, intent)
                }
                ViewIds.login_ll_login_phone -> {
                    StatisticsReporter.logFirebaseEvent(
                        "login_click", Bundle().apply {
                            putString("type", "phone")
                        }
                    )
                    StatisticsReporter.logFirebaseEvent(
                        "button_click",
                        Bundle().apply {
                            putString("type", "phone_login")
                        }
                    )
                    // The phone button opens the phone login page through the same navigation used
                    // for login errors.
                    showLoginError(PhoneLoginView.PhoneLoginPageType.PhoneLogin)
                }
                ViewIds.login_iv_top -> {
                    // Repeated taps on the top logo, restarted after two seconds, unlock the rate entry
                    if (!isSelected) {
                        // Taps 1 to 10 raise clickCount to 10 when each comes within 2000 ms of
                        // the window's first tap. A tap more than 2000 ms after that first tap
                        // restarts the window at 1. lastClickTime moves only on a restart, so the
                        // window is measured from its first tap. The next tap at count 10 selects
                        // the logo with no time check, and after that every tap is ignored.
                        if (clickCount >= 10) {
                            isSelected = true
                            mBinding.contactUs.text = "GooglePlayRate"
                        } else {
                            when (lastClickTime) {
                                -1L -> {
                                    lastClickTime = SystemClock.elapsedRealtime()
                                }
                                else -> {
                                    val elapsedRealtime = SystemClock.elapsedRealtime()
                                    if (elapsedRealtime - lastClickTime > 2000) {
                                        clickCount = DEFAULT_VALUE
                                        lastClickTime = elapsedRealtime
                                    }
                                }
                            }
                            clickCount++
                        }
                    }
                }

                ViewIds.contact_us -> {
                    // Once the logo is selected, contact_us posts the rate event and returns
                    // before the contact click is logged.
                    if (mBinding.loginIvTop.isSelected) {
                        EventBus.post(GooglePlayRateEvent::class.java, GooglePlayRateEvent(this@LoginActivity))
                        return
                    }
                    // Any failure to read the URL or start the viewer, such as no app that handles
                    // it, is swallowed, and the click is still logged.
                    runCatching {
                        val url = RemoteConfigHelper.getString(RemoteConfigHelper.StringConfigKey.ContactUsUrl)
                        startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)))
                    }
                    StatisticsReporter.logFirebaseEvent(
                        "button_click",
                        bundleOf("type" to "contact_us", "from" to "logining")
                    )
                }
            }
        }
    }

    /**
     * Only a true argument sets RESULT_OK. In every case the loading dialog is dismissed and the
     * activity finishes.
     */
    override fun setLoading(isLogged: Boolean) {
        if (isLogged) {
            setResult(Activity.RESULT_OK)
        }
        showCountdown()
        finish()
    }

    override fun showCountdown() {
        loadingDialog?.dismiss()
    }

    override fun showPhoneOptions(number: String, policies: MutableList<PolicyText>) {
        val ssb = SpannableStringBuilder()
        val color = ColorResolver.getColor(this, ColorIds.login_policy_link_color)
        // Each non-empty text is appended with a trailing space, and its spans cover the text but
        // not the space. For example, "A" and "BC" give "A BC " with spans at [0,1) and [2,4). A
        // policy with a blank URL stays plain text.
        for (policy in policies) {
            if (policy.text.isNotEmpty()) {
                val start = ssb.length
                val end = start + policy.text.length
                ssb.append(policy.text).append(" ")
                if (policy.url.trim().isNotEmpty()) {
                    val colorSpan = ForegroundColorSpan(color)
                    ssb.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    val clickableSpan = WebLinkSpan(policy)
                    ssb.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
        }
        mBinding.loginTvPolicy.apply {
            setText(ssb)
            // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the links
            // would be coloured but inert.
            movementMethod = LinkMovementMethod.getInstance()

            tag = number
        }
    }

    override fun showStatus(url: String, status: Int) {
        var imageId: Int? = null
        // Statuses 1 to 4 pick a bundled drawable and load no URL, so that image appears as the
        // placeholder, error and fallback. Any other status loads url, with login_im_login shown
        // meanwhile and on error.
        if (status == 1) {
            imageId = DrawableIds.login_mid_image_b
        }
        if (status == 2) {
            imageId = DrawableIds.login_mid_image_c
        }
        if (status == 3) {
            imageId = DrawableIds.login_mid_image_d
        }
        if (status == 4) {
            imageId = DrawableIds.login_mid_image_e
        }
        if (imageId != null) {
            ImageLoader.with(this@LoginActivity).apply {
                placeholder(imageId)
                error(imageId)
                fallback(imageId)
            }.into(mBinding.loginIvMid)
        } else {
            ImageLoader.with(this@LoginActivity).apply {
                placeholder(DrawableIds.login_im_login)
                error(DrawableIds.login_im_login)
                load(url)
            }.into(mBinding.loginIvMid)
        }
    }

    override fun showProgress(color: Int) {
        DeviceInfo.setStatusBarColor(this@LoginActivity, color)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        // Perceived brightness of the background colour
        val c: Int = (red * 0.299f).toInt() + (green * 0.587f).toInt() + (blue * 0.114f).toInt()

        DeviceInfo.setLightStatusBar(this@LoginActivity, c >= 192)
        mBinding.loginClRoot.background = ColorDrawable(color)
        // The bottom arc is painted in the same colour, so it blends with the root background.
        mBinding.loginVHorizontalGap.setPaintColor(color)
    }

    override fun showUserName(emailHint: String) {
        mBinding.loginTvLoginPhone.text = emailHint
    }

    override fun showPassword(text: String) {
        // Tapping the dialog's action dismisses it and opens the phone login page. Back and a tap
        // on the container also close it.
        tipDialog = CustomDialog.DialogParams(this).apply {
            layoutRes = LayoutIds.login_tip_dialog

            tipText = text

            actionCallback = object : CustomDialog.ActionCallback {
                override fun onAction() {
                    tipDialog?.dismiss()
                    showLoginError(PhoneLoginView.PhoneLoginPageType.PhoneLogin)
                }
            }
            cancelable = true
            dismissOnContainerClick = true
        }.let { CustomDialog(it.context, it) }
        tipDialog?.showFullScreen()
        LoginTracker.track("type", "google_account_unregistered", StatisticsReporter, "popup_show")
    }

    override fun showHint(hint: String) {
        mBinding.contactUs.text = hint
    }

    override fun showToken(token: String) {
        // token is loaded as the image source of the top logo, with login_im_logo as the
        // placeholder and the error image.
        ImageLoader.with(this@LoginActivity).apply {
            placeholder(DrawableIds.login_im_logo)
            error(DrawableIds.login_im_logo)
            load(token)
        }.into(mBinding.loginIvTop)
    }

    override fun showMessage(message: String) {
        mBinding.loginTvLogin.text = message
    }

    override fun showLoginError(pageType: PhoneLoginView.PhoneLoginPageType) {
        // The web extras are read again from the current intent, so the phone page gets the same
        // URL and from-web flag that initViews used.
        RouteNavigator.buildPostcard("/login/login_phone")
            .withString("web_url", (presenter as LoginPresenter).getWebExtras(intent).second)
            .withString("page_type", pageType.pageName)
            .withBoolean("from_web", (presenter as LoginPresenter).getWebExtras(intent).first)
            .navigation()
    }

    override fun clearInput() {
        // Only delegates to AppUpgradeDialog.showIfNeeded with this activity.
        AppUpgradeDialog.showIfNeeded(this)
    }

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter()
    }

    override fun createMvpView(): MvpView {
        return this
    }

    override fun getStatusBarColor(): Int {
        return Color.WHITE
    }

    override fun setButtonEnabled(isEnable: Boolean) {
        // Exactly one of the splash and the login content is visible after each call: true shows
        // the splash, and false shows the content.
        if (isEnable) {
            mBinding.loginSplash.visibility = View.VISIBLE
            mBinding.loginClRoot.visibility = View.GONE
        } else {
            mBinding.loginSplash.visibility = View.GONE
            mBinding.loginClRoot.visibility = View.VISIBLE
        }
    }

    /**
     * While the loading dialog is showing or the splash is visible, back acts at once. Otherwise
     * two presses less than 1000 ms apart exit. Presses at 5000 and 5600 exit, while presses at
     * 5000 and 6200 show the hint again and move lastBackPressTime to 6200.
     */
    override fun onBackPressed() {
        val dialog = loadingDialog
        if (dialog?.isShowing == true) {
            super.onBackPressed()
            return
        }
        if (mBinding.loginSplash.visibility == View.VISIBLE) {
            super.onBackPressed()
            return
        }
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastBackPressTime < 1000) {

            LoginTracker.track("type", "double_click_back_button", StatisticsReporter, "app_close")
            super.onBackPressed()
        } else {
            val toastText = getString(StringIds.login_exit_app_toast)
            val popup = PopupDialog.create(this@LoginActivity, toastText, 0)
            try {
                // Any failure to show the hint popup is ignored, and the press is still tracked
                // and timed.
                popup.dialog.show()
            } catch (e: Throwable) {
                // ignore
            }
            LoginTracker.track("about", toastText, StatisticsReporter, "toast")
            lastBackPressTime = currentTime
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Before super.onCreate, every other LoginActivity that ActivityTracker reports and that
        // is still alive is finished. An error on any one of them is swallowed, and the returned
        // list is then cleared.
        val activities = ActivityTracker.getActivitiesOf(LoginActivity::class.java)
        activities.forEach { weakActivity ->
            runCatching {
                weakActivity.get()?.apply {
                    if (this != this@LoginActivity) {
                        finish()
                    }
                }
            }
        }
        activities.clear()

        super.onCreate(savedInstanceState)
        // Registered after super.onCreate and removed in onDestroy with the same listener
        // instance.
        EventBus.register(LoginResultEvent::class.java, eventListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.unregister(LoginResultEvent::class.java, eventListener)
    }

    override fun onStart() {
        super.onStart()
        // elapsedRealtime is used for timing, so a change of the wall clock does not skew the
        // duration.
        startTime = SystemClock.elapsedRealtime()
    }

    override fun onStop() {
        super.onStop()
        // The duration covers one onStart to onStop span in milliseconds and is reported on every
        // stop.
        val duration = SystemClock.elapsedRealtime() - startTime
        StatisticsReporter.logFirebaseEvent(
            "page_duration",
            Bundle().apply {
                putString("type", this@LoginActivity::class.java.simpleName)
                putLong("time", duration)
            }
        )
    }

    override fun isDarkMode(): Boolean {
        return ActivityStateUtil.isNightMode(this)
    }

    /**
     * Opens the policy URL on the "/web/normal" route when its span in the policy text is tapped.
     */
    class WebLinkSpan(private val policy: PolicyText) : ClickableSpan() {
        override fun onClick(widget: View) {
            RouteNavigator.buildPostcard("/web/normal")
                .withString("web_url", policy.url)
                .navigation()
        }
    }

    /**
     * Held in a property so that register and unregister receive the same function reference. A
     * successful event finishes the activity through setLoading(false), so RESULT_OK is not set.
     * Unsuccessful events are ignored.
     */
    private val eventListener: (LoginResultEvent) -> Unit = {
        if (it.success) {
            setLoading(false)
        }
    }
}
