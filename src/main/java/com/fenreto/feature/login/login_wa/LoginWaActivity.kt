/*
 * Runs the main login screen, which offers a WhatsApp login button and a button for other login
 * methods, and sends the user to the next step based on which messaging apps are installed. The
 * view binding is built by hand from the inflated layout, and LoginWaPresenter drives the screen
 * through the LoginWaView callbacks implemented here (showCountdown, showAccountList,
 * showErrorCode and others). onCreate finishes older login screens and registers for
 * LoginResultEvent, initViews reads the launch intent and chooses between splash, deep-link and
 * plain modes, and onClick routes taps. A WhatsApp tap creates a session id, fetches a login link
 * through the presenter in a coroutine, then either shows a chooser dialog or opens one app
 * directly through launchWhatsAppAndTrack. A successful login event finishes the activity, and
 * onDestroy unregisters the listener.
 */
package com.fenreto.feature.login.login_wa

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
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings

import androidx.core.os.bundleOf
import com.alibaba.android.arouter.facade.annotation.Route
import com.fenreto.feature.common.sharedpref.HasLoginServer
import com.fenreto.feature.common.sharedpref.LoginFirstTrySharePref
import com.fenreto.feature.login.login.LoginSecondActivity
import com.fenreto.feature.login.login_phone.PhoneLoginView
import com.fenreto.feature.login.view.LoginBottomArcView
import com.fenreto.lib.account.AccountManager
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import app.download.DeviceInfo
import app.download.EventBus
import faq.config.RemoteConfigHelper
import appcontext.AppContextHolder
import databinding.LoginWaBinding
import app.dialog.AppUpgradeDialog
import app.dialog.CommonDialog
import app.dialog.ProgressDialog
import app.event.GooglePlayRateEvent
import app.event.LoginResultEvent
import app.login.helper.LoginTracker as EventHelper
import app.login.helper.LoginDismissListener
import app.idle.IdleTimeoutActivity
import image.ImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import login.R.color as ColorIds
import login.R.drawable as DrawableIds
import login.R.layout as LayoutIds
import login.R.string as StringIds
import login.ViewIds
import mvp.MvpView
import nav.routes.RouteNavigator
import app.login.policy.PolicyText
import prefs.NotificationPrefs
import app.resources3.RoundedColorDrawable
import app.util.ActivityStateUtil
import app.statistics.StatisticsReporter
import popup.PopupDialog
import app.view.setThrottledClick as setOnSingleClick
import app.view.setThrottledClick as setOnSingleClickListener
import app.solraren.ActivityTracker
import app.solraren.DeviceInfo as StatusBarUtil
import app.solraren.getMainHandler
import app.login.LoginWaCancelListener
import app.login.LoginWaRepository
import app.login.LoginWaView
import app.login.preloadData
import app.login.WaCancelClickHandler
import app.login.WaChooseAClickHandler
import app.login.WaChooseBClickHandler

import java.util.UUID
import kotlin.math.roundToInt

/**
 * [LOGIN] 登录页面
 * - 点击WhatsApp登录
 * - 点击其他方式
 */
@Route(path = "/login/login_wa")
class LoginWaActivity : IdleTimeoutActivity<LoginWaPresenter>(), LoginWaView, View.OnClickListener {
    /**
     * Built on first access, from createContentView. Each required child is looked up in order,
     * and the chain stops at the first lookup that returns null. viewId always holds the id of the
     * lookup being tried, so the exception below names the view that was missing. The root view is
     * cast to FrameLayout, so the layout's root must be a FrameLayout.
     */
    private val binding: LoginWaBinding by lazy {
        val view = layoutInflater.inflate(LayoutIds.login_activity_login_wa, null, false)
        var viewId = ViewIds.contact_us
        val contactUs = ViewBindings.findChildViewById<TextView>(view, viewId)
        if (contactUs != null) {
            viewId = ViewIds.gl_bottom
            val glBottom = ViewBindings.findChildViewById<Guideline>(view, viewId)
            if (glBottom != null) {
                viewId = ViewIds.gl_left
                val glLeft = ViewBindings.findChildViewById<Guideline>(view, viewId)
                if (glLeft != null) {
                    viewId = ViewIds.gl_right
                    val glRight = ViewBindings.findChildViewById<Guideline>(view, viewId)
                    if (glRight != null) {
                        viewId = ViewIds.login_cl_root
                        val loginClRoot = ViewBindings.findChildViewById<ConstraintLayout>(view, viewId)
                        if (loginClRoot != null) {
                            viewId = ViewIds.login_iv_mid
                            val loginIvMid = ViewBindings.findChildViewById<ImageView>(view, viewId)
                            if (loginIvMid != null) {
                                viewId = ViewIds.login_iv_top
                                val loginIvTop = ViewBindings.findChildViewById<ImageView>(view, viewId)
                                if (loginIvTop != null) {
                                    viewId = ViewIds.login_ll_login
                                    val loginLlLogin = ViewBindings.findChildViewById<LinearLayout>(view, viewId)
                                    if (loginLlLogin != null) {
                                        viewId = ViewIds.login_ll_login_wa
                                        val loginLlLoginWa =
                                            ViewBindings.findChildViewById<LinearLayout>(view, viewId)
                                        if (loginLlLoginWa != null) {
                                            viewId = ViewIds.login_splash
                                            val loginSplash = ViewBindings.findChildViewById<View>(view, viewId)
                                            if (loginSplash != null) {
                                                viewId = ViewIds.login_tv_policy
                                                val loginTvPolicy =
                                                    ViewBindings.findChildViewById<TextView>(view, viewId)
                                                if (loginTvPolicy != null) {
                                                    viewId = ViewIds.login_v_horizontal_gap
                                                    val loginVHorizontalGap =
                                                        ViewBindings.findChildViewById<LoginBottomArcView>(view, viewId)
                                                    if (loginVHorizontalGap != null) {
                                                        viewId = ViewIds.space_mid
                                                        val spaceMid =
                                                            ViewBindings.findChildViewById<Space>(view, viewId)
                                                        if (spaceMid != null) {
                                                            viewId = ViewIds.space_mid_top
                                                            val spaceMidTop =
                                                                ViewBindings.findChildViewById<Space>(view, viewId)
                                                            if (spaceMidTop != null) {
                                                                return@lazy LoginWaBinding(
                                                                    view as FrameLayout, contactUs,
                                                                    glBottom, glLeft, glRight,
                                                                    loginClRoot, loginIvMid, loginIvTop,
                                                                    loginLlLogin, loginLlLoginWa,
                                                                    loginSplash, loginTvPolicy,
                                                                    loginVHorizontalGap, spaceMid, spaceMidTop
                                                                )
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. viewId still holds that lookup's id,
        // because no later lookup ran.
        val resourceName = view.resources.getResourceName(viewId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    @JvmField
    var midImageVariant = 0
    /**
     * Created on the first WhatsApp login attempt and reused after that. setLoading and the fetch
     * coroutine dismiss it, and onBackPressed checks whether it is showing.
     */
    var loadingDialog: ProgressDialog? = null

    // 点击Logo计数
    private var logoClickCount = 0
    /**
     * -1 means no logo-tap window has started. Otherwise it is the elapsedRealtime of the first
     * tap in the current 2000 ms window.
     */
    private var firstLogoClickTime = -1L

    // 返回键事件
    private var lastBackPressTime = 0L

    /**
     * The status bar style follows whatever ActivityStateUtil.isActive reports for this activity.
     */
    override fun isDarkStatusBar(): Boolean {
        return ActivityStateUtil.isActive(this)
    }

    /**
     * Reading binding here inflates the layout, and throws if any required view is missing.
     */
    override fun createContentView(): View {
        return binding.root
    }

    /**
     * Reads the launch intent and puts the screen into one of three modes: only-login, plain
     * splash with a timeout, or deep link. It also wires the click listeners and sizes the middle
     * image to the screen width.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        val presenter = presenter as LoginWaPresenter
        // Preloads repository data in the background, but only when the presenter reports that the
        // login server is not available. launchWhenCreated runs the block once the lifecycle is at
        // least CREATED.
        lifecycleScope.launchWhenCreated {
            if (!presenter.isLoginServerAvailable()) {
                val repository = LoginWaRepository.get()
                repository.preloadData()
            }
        }

        val intent = intent
        // The presenter returns a pair: whether the intent asks for login only, and a URI string
        // that may be empty.
        val (isOnlyLogin, uriString) = presenter.parseWebExtras(intent)
        // A "from_whatsapp_link" event is logged only for a non-empty link on a normal launch
        // without a login server. It also needs a non-empty uuid query parameter: a parse failure
        // or a missing parameter gives "", and then nothing is logged. The url is cut to 90
        // characters by StatisticsReporter.truncate.
        if (!isOnlyLogin && uriString.isNotEmpty() && !presenter.isLoginServerAvailable()) {
            val uuid = try {
                Uri.parse(uriString).getQueryParameter("uuid") ?: ""
            } catch (t: Throwable) {
                ""
            }
            if (uuid.isNotEmpty()) {
                val bd = bundleOf("about" to "app", "page" to "login")
                bd.putString("url", StatisticsReporter.truncate(uriString, 90))
                bd.putString("uuid", uuid)
                StatisticsReporter.logFirebaseEvent("from_whatsapp_link", bd)
            }
        }

        // This reads the raw "is_only_login" extra, not the parsed flag. In this mode the deep
        // link is handled, the splash overlay is hidden (setCodeInputEnabled(false) sets it to
        // GONE) and the page is refreshed.
        if (intent?.getBooleanExtra("is_only_login", false) == true) {
            presenter.handleDeepLink(uriString, intent)
            (presenter.view as? LoginWaView)?.let {
                it.setCodeInputEnabled(false)
                presenter.updateLoginPage()
            }
        } else if (uriString.isEmpty() && !isOnlyLogin) {
            // This branch runs only when there is no URI and it is not only-login. The intent
            // extras are stored in the presenter's shared pendingExtras, which the other-login
            // button later forwards to the second login screen. The splash stays visible, and the
            // presenter's timeoutTask runs on the main thread after 3000 ms.
            LoginWaPresenter.pendingExtras = intent?.extras
            (presenter.view as? LoginWaView)?.setCodeInputEnabled(true)
            getMainHandler().postDelayed(presenter.timeoutTask, 3000)
        } else {
            (presenter.view as? LoginWaView)?.let {
                // This branch runs when there is a non-empty URI, or when the parsed flag is set
                // but the raw extra is not. The link is handled and the splash is hidden. If
                // presenter.view is not a LoginWaView, none of this runs.
                presenter.handleDeepLink(uriString, intent)
                it.setCodeInputEnabled(false)
                presenter.updateLoginPage()
            }
        }

        // The logo gets a plain listener, so rapid taps all reach the counter in onClick. The
        // other buttons use the throttled listener to drop repeated taps.
        binding.loginIvTop.setOnClickListener(this)
        binding.loginLlLogin.setOnSingleClickListener(this)
        binding.loginLlLoginWa.setOnSingleClickListener(this)
        binding.contactUs.setOnSingleClickListener(this)

        // The middle image is set to full screen width, with height = 1530 × width / 1080 in
        // integer math. For example, 1080 px gives 1530 and 720 px gives 1020. The resize is
        // skipped when the width is 0.
        val screenWidth =
            AppContextHolder.context().resources.displayMetrics.widthPixels
        if (screenWidth > 0) {
            val layoutParams = binding.loginIvMid.layoutParams
            layoutParams.width = screenWidth
            layoutParams.height = 1530 * screenWidth / 1080
            binding.loginIvMid.requestLayout()
        }
    }

    /**
     * Shows the progress dialog, suspends on the presenter's link fetch, then dismisses the
     * dialog. Only a successful result with a non-blank link goes further. A null packageName
     * means both apps are installed, so a chooser dialog is built. Otherwise the named app is
     * launched directly. A failed result ends here with no further UI. Callers ignore the returned
     * Job.
     */
    private fun clickLoginByWhatsApp(sessionId: String, packageName: String?): Job {
        return lifecycleScope.launch {
            var dialog = loadingDialog
            if (dialog == null) {
                // LoginDismissListener is attached only when the dialog is first created. Later
                // calls reuse the same dialog and keep that listener.
                dialog = ProgressDialog(this@LoginWaActivity).apply {
                    setOnDismissListener(LoginDismissListener(this@LoginWaActivity))
                }
            }
            loadingDialog = dialog
            if (!dialog.isShowing) {
                dialog.show()
            }
            val presenter = presenter as LoginWaPresenter
            // Runs inside the coroutine, so the activity stays responsive while the code is
            // fetched. The result carries a success flag, the link URL, the server-side session id
            // and the A/B group.
            val result = presenter.fetchWhatsAppLoginCode(
                sessionId,
                midImageVariant.toString()
            )
            // The dialog is dismissed before either branch, so the chooser or the external app is
            // not shown under the spinner.
            loadingDialog?.dismiss()

            val linkUrl = result.linkUrl
            val returnSessionId = result.sessionId
            // 连接获取成功
            if (result.success && !linkUrl.isBlank()) {
                // 启动WhatsApp/WhatsApp Business
                if (packageName == null) {
                    // The chooser layout is bound by hand in the same way as the main binding. The
                    // title view is only checked for presence, and viewId tracks the lookup for
                    // the error below.
                    val abGroup = result.abTestGroup
                    val bundle = bundleOf("type" to "login", "about" to "choose_which_wa")
                    StatisticsReporter.logFirebaseEvent("popup_show", bundle)
                    val dialogView = layoutInflater.inflate(
                        LayoutIds.login_dialog_login_wa,
                        null, false
                    )
                    var viewId = ViewIds.iv_login_dialog_close
                    val ivLoginDialogClose = ViewBindings.findChildViewById<ImageView>(dialogView, viewId)
                    if (ivLoginDialogClose != null) {
                        viewId = ViewIds.iv_login_dialog_wa
                        val ivLoginDialogWa = ViewBindings.findChildViewById<ImageView>(dialogView, viewId)
                        if (ivLoginDialogWa != null) {
                            viewId = ViewIds.iv_login_dialog_wab
                            val ivLoginDialogWab = ViewBindings.findChildViewById<ImageView>(dialogView, viewId)
                            if (ivLoginDialogWab != null) {
                                viewId = ViewIds.tv_login_dialog_title
                                if (ViewBindings.findChildViewById<TextView>(dialogView, viewId) != null) {
                                    // The dialog can't be closed by tapping outside it.
                                    // Back-cancel goes to LoginWaCancelListener and the close icon
                                    // goes to WaCancelClickHandler. The two app icons get the A
                                    // and B choose handlers, and each handler receives both
                                    // session ids, the link, the A/B group and the dialog so it
                                    // can dismiss it.
                                    val chooseDialog = CommonDialog(this@LoginWaActivity)
                                    chooseDialog.customContentView = dialogView as ConstraintLayout
                                    chooseDialog.hasContentPadding = true
                                    chooseDialog.cancelOnTouchOutside = false
                                    chooseDialog.background = RoundedColorDrawable(Color.WHITE, 6f)
                                    chooseDialog.widthRatio = 0.84f
                                    chooseDialog.setOnCancelListener(
                                        LoginWaCancelListener(
                                            sessionId,
                                            returnSessionId,
                                            this@LoginWaActivity,
                                            abGroup
                                        )
                                    )
                                    ivLoginDialogClose.setOnSingleClick(
                                        WaCancelClickHandler(
                                            chooseDialog, sessionId, returnSessionId,
                                            this@LoginWaActivity, abGroup
                                        )
                                    )
                                    ivLoginDialogWa.setOnSingleClick(
                                        WaChooseAClickHandler(
                                            this@LoginWaActivity, sessionId, returnSessionId,
                                            linkUrl, abGroup, chooseDialog
                                        )
                                    )
                                    ivLoginDialogWab.setOnSingleClick(
                                        WaChooseBClickHandler(
                                            this@LoginWaActivity, sessionId, returnSessionId,
                                            linkUrl, abGroup, chooseDialog
                                        )
                                    )
                                    chooseDialog.show()
                                    // Returning here skips the throw below. The throw is reached
                                    // only when a chooser view is missing, and viewId names it.
                                    return@launch
                                }
                            }
                        }
                    }
                    val resourceName = dialogView.resources.getResourceName(viewId)
                    throw NullPointerException("Missing required view with ID: $resourceName")
                } else {
                    // Exactly one app is installed, so the link opens directly in that package.
                    launchWhatsAppAndTrack(
                        this@LoginWaActivity,
                        sessionId,
                        returnSessionId,
                        packageName,
                        linkUrl,
                        result.abTestGroup
                    )
                }
            }
        }
    }

    /**
     * RESULT_OK is set only when finished is true. The dialog is always dismissed and the activity
     * always finishes, whatever the flag.
     */
    override fun setLoading(finished: Boolean) {
        if (finished) {
            setResult(Activity.RESULT_OK)
        }
        loadingDialog?.dismiss()
        finish()
    }

    /**
     * Each non-empty policy text is appended, followed by a space. Only items whose url is not
     * blank get the link color and a PolicyLinkSpan, and both spans cover the text but not the
     * trailing space. For example, "Terms" (with url) then "and" (no url) gives "Terms and ", with
     * spans on 0..5.
     */
    override fun showAccountList(policyTag: String, policies: List<PolicyText>) {
        val ssb = SpannableStringBuilder()
        val color =
            ContextCompat.getColor(this@LoginWaActivity, ColorIds.login_policy_link_color)
        policies.forEach {
            if (it.text.isNotEmpty()) {
                val start = ssb.length
                val end = start + it.text.length
                ssb.append(it.text).append(" ")
                if (it.url.trim().isNotEmpty()) {
                    ssb.setSpan(
                        ForegroundColorSpan(color),
                        start, end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    ssb.setSpan(
                        PolicyLinkSpan(it),
                        start, end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }

        binding.loginTvPolicy.text = ssb
        // ClickableSpan taps are delivered only when LinkMovementMethod is set on the TextView.
        binding.loginTvPolicy.movementMethod = LinkMovementMethod.getInstance()
        binding.loginTvPolicy.tag = policyTag
    }

    /**
     * Loads str as an image source into the top logo, with the bundled logo as placeholder and
     * error image.
     */
    override fun showError(str: String) {
        ImageLoader.with(this).apply {
            placeholder(DrawableIds.login_im_logo)
            error(DrawableIds.login_im_logo)
            load(str)
            into(binding.loginIvTop)
        }
    }

    override fun showLoginSuccess() {
        AppUpgradeDialog.showIfNeeded(this)
    }

    /**
     * Toggles the splash overlay. onBackPressed treats a visible splash as a signal to allow the
     * normal back action.
     */
    override fun setCodeInputEnabled(enabled: Boolean) {
        if (enabled) {
            binding.loginSplash.visibility = View.VISIBLE
        } else {
            binding.loginSplash.visibility = View.GONE
        }
    }

    /**
     * This writes to the same contact_us view whose text becomes "GooglePlayRate" after the
     * logo-tap sequence.
     */
    override fun showMessage(str: String) {
        binding.contactUs.text = str
    }

    /**
     * Records the variant used by analytics and the link fetch. Variants 1 to 4 map to bundled
     * drawables, and any other value loads str as the image source.
     */
    override fun showCountdown(str: String, imgAbtest: Int) {
        // 加载图片
        midImageVariant = imgAbtest
        val mContinueId = when (imgAbtest) {
            1 -> DrawableIds.login_mid_image_b
            2 -> DrawableIds.login_mid_image_c
            3 -> DrawableIds.login_mid_image_d
            4 -> DrawableIds.login_mid_image_e
            else -> null
        }

        // Grows spaceMid when the middle image's bottom sits above the bottom of spaceMid. New
        // height = space.y + 2 × space.height − image bottom. For example, space y=1000, h=100 and
        // image y=200, h=700: 900 < 1100, so the height becomes 300. Before layout, all these
        // values are 0, so the check fails and nothing changes.
        if (binding.loginIvMid.y + binding.loginIvMid.height < binding.spaceMid.y + binding.spaceMid.height) {
            val viewHeight =
                binding.spaceMid.y + 2 * binding.spaceMid.height - binding.loginIvMid.y - binding.loginIvMid.height
            val layoutParams = binding.spaceMid.layoutParams
            layoutParams.height = viewHeight.roundToInt()
            binding.spaceMid.requestLayout()
        }

        // For variants 1 to 4, no source is passed to load. The chosen drawable is given as
        // placeholder, error and fallback.
        if (mContinueId != null) {
            ImageLoader.with(this).apply {
                placeholder(mContinueId)
                error(mContinueId)
                fallback(mContinueId)
                into(binding.loginIvMid)
            }
        } else {
            ImageLoader.with(this).apply {
                placeholder(DrawableIds.login_im_login)
                error(DrawableIds.login_im_login)
                load(str)
                into(binding.loginIvMid)
            }
        }
    }

    /**
     * Treats code as a color int. It sets the status bar, the root background and the arc view's
     * paint. Light status-bar icons are used when the weighted brightness R×0.299 + G×0.587 +
     * B×0.114, each term truncated, is at least 192. White gives 76+149+29 = 254, so icons are
     * light; black gives 0, so they are not.
     */
    override fun showErrorCode(code: Int) {
        StatusBarUtil.setStatusBarColor(this, code)
        StatusBarUtil.setLightStatusBar(
            this,
            !((Color.red(code) * 0.299f).toInt() +
                    (Color.green(code) * 0.587f).toInt() +
                    (Color.blue(code) * 0.114f).toInt() < 192)
        )
        binding.loginClRoot.background = ColorDrawable(code)
        binding.loginVHorizontalGap.setPaintColor(code)
    }

    /**
     * While the loading dialog or the splash is visible, back acts normally. Otherwise a second
     * press within 1000 ms exits, and a slower press shows a toast and resets the timer. For
     * example, presses at 5000 then 5800 exit. Presses at 5000 then 6200 show the toast again.
     */
    override fun onBackPressed() {
        if (loadingDialog?.isShowing == true) {
            super.onBackPressed()
        } else if (binding.loginSplash.visibility == View.VISIBLE) {
            super.onBackPressed()
        } else {
            val now = System.currentTimeMillis()
            if (now - lastBackPressTime < 1000) {
                EventHelper.track(
                    "type",
                    "double_click_back_button",
                    StatisticsReporter,
                    "app_close"
                )
                super.onBackPressed()
            } else {
                val content = getString(StringIds.login_exit_app_toast)
                val toast = PopupDialog.create(this, content, 0)
                try {
                    // Any failure to show the toast is ignored, and tracking still runs.
                    toast.toast.show()
                } catch (t: Throwable) {
                }
                EventHelper.track("about", content, StatisticsReporter, "toast")
                lastBackPressTime = now
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        if (v == null) return
        val id = v.id
        when (id) {
            ViewIds.login_iv_top -> {
                // 点击10次Logo
                if (v.isSelected) {
                    return
                }
                if (logoClickCount < 10) {
                    if (firstLogoClickTime == -1L) {
                        firstLogoClickTime = SystemClock.elapsedRealtime()
                    } else {
                        if (SystemClock.elapsedRealtime() - firstLogoClickTime > 2000) {
                            logoClickCount = 0
                            firstLogoClickTime = SystemClock.elapsedRealtime()
                        }
                    }
                    logoClickCount++
                } else {
                    // The selected state changes what contact_us does: it posts a Google Play rate
                    // event instead of opening the contact URL.
                    v.isSelected = true
                    binding.contactUs.text = "GooglePlayRate"
                }
            }

            // Logs three click events, then opens the second login route with pendingExtras.
            // pendingExtras is set in initViews only on the plain splash path.
            ViewIds.login_ll_login -> {
                // 点击其他方式登录
                StatisticsReporter.logFirebaseEvent(
                    "main_login_btn_click",
                    bundleOf("about" to "other_type").apply {
                        putString("ab_test", midImageVariant.toString())
                    }
                )
                StatisticsReporter.logFirebaseEvent(
                    "main_login_btn_click_b",
                    Bundle().apply {
                        putString("ab_test", midImageVariant.toString())
                    }
                )

                StatisticsReporter.logFirebaseEvent(
                    "login_event",
                    Bundle().apply {
                        putString("type", "click")
                        putString("about", "other_type")
                    }
                )

                RouteNavigator.buildPostcard("/login/login_second")
                    .with(LoginWaPresenter.pendingExtras)
                    .navigation()
            }
            ViewIds.login_ll_login_wa -> {
                // 点击 whatsapp 登录
                StatisticsReporter.logFirebaseEvent(
                    "main_login_btn_click",
                    bundleOf("about" to "wa").apply {
                        putString("ab_test", midImageVariant.toString())
                    }
                )

                StatisticsReporter.logFirebaseEvent(
                    "main_login_btn_click_a",
                    Bundle().apply {
                        putString("ab_test", midImageVariant.toString())
                    }
                )

                // 首次使用，点击whatsapp登录，上报事件
                if (NotificationPrefs.get<Boolean>(LoginFirstTrySharePref::class.java)) {
                    StatisticsReporter.trackAdjustEvent(
                        "n9r16w",
                        bundleOf("login_type" to "wa"), false, null, null, null
                    )
                    EventHelper.track("login_type", "wa", StatisticsReporter, "first_try_phone_login")
                    NotificationPrefs.put(LoginFirstTrySharePref::class.java, false)
                }

                StatisticsReporter.logFirebaseEvent(
                    "login_event",
                    bundleOf("type" to "click", "about" to "wa")
                )

                // Each app is detected by listing installed packages and matching the package
                // name. Any exception counts as not installed.
                val hasWA = try {
                    applicationContext
                        .packageManager
                        .getInstalledPackages(0)
                        .any { it.packageName == waPackageName }
                } catch (t: Throwable) {
                    false
                }
                val hasWA4b = try {
                    applicationContext
                        .packageManager
                        .getInstalledPackages(0)
                        .any { it.packageName == wa4bPackageName }
                } catch (t: Throwable) {
                    false
                }
                // Every tap gets a fresh random session id. When neither app is present, the local
                // id is reported as both sessionId and return_sessionId, with an empty A/B group.
                val sessionId = UUID.randomUUID().toString()
                EventHelper.track("sessionId", sessionId, StatisticsReporter, "login_wa_1_start")
                if (!hasWA && !hasWA4b) {
                    val bd = bundleOf("sessionId" to sessionId, "return_sessionId" to sessionId)
                    bd.putString("result", "fail")
                    bd.putString("reason", "no_wa_wb")
                    StatisticsReporter.logFirebaseEvent("login_wa_1_end", bd)

                    StatisticsReporter.logFirebaseEvent(
                        "login_event",
                        Bundle().apply {
                            putString("type", "begin")
                            putString("about", "wa")
                            putString("result", "fail")
                            putString("fail_reason", "no_wa_wb")
                            putString("mid_img_ab_test", midImageVariant.toString())
                            putString("abtest_group", "")
                            putString("abtest_session_id", sessionId)
                            putString("abtest_device_id", DeviceInfo.getOrCreateUuid())
                        }
                    )

                    // 未安装WhatsApp/WhatsApp Business
                    val noWa = PopupDialog.createFromRes(
                        this,
                        StringIds.login_login_no_wa_wab,
                        0
                    )
                    // Any failure to show the "no app" toast is ignored.
                    try {
                        noWa.toast.show()
                    } catch (t: Throwable) {
                    }
                } else if (hasWA && hasWA4b) {
                    // WhatsApp和WhatsApp Business都安装了
                    clickLoginByWhatsApp(sessionId, null)
                } else if (hasWA) {
                    // 仅安装了WhatsApp
                    clickLoginByWhatsApp(sessionId, waPackageName)
                } else if (hasWA4b) {
                    // 仅安装了WhatsApp Business
                    clickLoginByWhatsApp(sessionId, wa4bPackageName)
                }
            }
            // After the logo sequence, this posts a Google Play rate event. Otherwise it opens the
            // remote-config contact URL with ACTION_VIEW, ignores any failure such as a missing
            // handler, and logs the button click either way.
            ViewIds.contact_us -> {
                if (binding.loginIvTop.isSelected) {
                    // GooglePlay评分
                    EventBus.post(GooglePlayRateEvent::class.java, GooglePlayRateEvent(this))
                } else {
                    // 联系我们
                    try {
                        val contactUsUrl =
                            RemoteConfigHelper.getString(RemoteConfigHelper.StringConfigKey.ContactUsUrl)
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(contactUsUrl)
                        startActivity(intent)
                    } catch (t: Throwable) {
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
     * Used both for the install checks and as the target package when opening the login link.
     */
    val waPackageName = "com.whatsapp"
    val wa4bPackageName = "com.whatsapp.w4b"

    // 登录成功事件
    private val loginEventListener = this@LoginWaActivity::onLoginResultEvent

    /**
     * Before super.onCreate, this finishes every other tracked instance of this activity and every
     * tracked LoginSecondActivity, so only this login screen stays. Errors on each weak reference
     * are ignored. Then it registers for login results and logs page_show when the HasLoginServer
     * preference is false or no user is logged in. The entrance defaults to "unknown".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val list = ActivityTracker.getActivitiesOf(LoginWaActivity::class.java)
        val list2 = ActivityTracker.getActivitiesOf(LoginSecondActivity::class.java)
        list.forEach { weakRef ->
            try {
                val activity = weakRef.get() as? LoginWaActivity
                if (activity != null && activity != this@LoginWaActivity) {
                    activity.finish()
                }
            } catch (t: Throwable) {
            }
        }
        list2.forEach { weakRef ->
            try {
                val activity = weakRef.get() as? LoginSecondActivity
                if (activity != null) {
                    activity.finish()
                }
            } catch (t: Throwable) {
            }
        }
        list.clear()
        list2.clear()
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so a finished activity does not keep receiving
        // events.
        EventBus.register(LoginResultEvent::class.java, loginEventListener)

        if (!NotificationPrefs.get<Boolean>(HasLoginServer::class.java)
            || !AccountManager.currentUser().hasLogin
        ) {
            // 登录页面展示
            val bd = bundleOf("type" to "login", "about" to "wa_login")
            val entrance = intent?.getStringExtra("entrance") ?: "unknown"
            bd.putString("from", entrance)
            StatisticsReporter.logFirebaseEvent("page_show", bd)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.unregister(LoginResultEvent::class.java, loginEventListener)
    }

    /**
     * On success, setLoading(false) dismisses any dialog and finishes without setting RESULT_OK.
     * Unsuccessful events are ignored.
     */
    private fun onLoginResultEvent(event: LoginResultEvent) {
        if (event.success) {
            setLoading(false)
        }
    }

    override fun createPresenter(): LoginWaPresenter {
        return LoginWaPresenter()
    }

    /**
     * This activity itself is the MVP view the presenter talks to.
     */
    override fun createMvpView(): MvpView {
        return this
    }

    override fun showPhoneLoginState(str: PhoneLoginView.PhoneLoginPageType) {
    }

    /**
     * Set in onStart. onStop reports the visible time: for example, start at 10000 and stop at
     * 25000 logs 15000 ms. elapsedRealtime is monotonic, so clock changes do not affect it.
     */
    private var startElapsedTime = 0L

    override fun onStart() {
        super.onStart()
        startElapsedTime = SystemClock.elapsedRealtime()
    }

    override fun onStop() {
        super.onStop()
        val totalElapsedTime = SystemClock.elapsedRealtime() - startElapsedTime
        val bundle = Bundle()
        bundle.putString("type", "LoginWaActivity")
        bundle.putLong("time", totalElapsedTime)
        StatisticsReporter.logFirebaseEvent("page_duration", bundle)
    }

    /**
     * The status bar starts white, and showErrorCode may later set another color.
     */
    override fun getStatusBarColor(): Int {
        return Color.WHITE
    }

    /**
     * Attached only to policy texts with a non-blank url. A tap opens the "/web/normal" route with
     * that url as web_url.
     */
    class PolicyLinkSpan(val policyText: PolicyText) : ClickableSpan() {
        override fun onClick(widget: View) {
            RouteNavigator.buildPostcard("/web/normal")
                .withString("web_url", policyText.url)
                .navigation()
        }

    }

    companion object {

        const val DEFAULT_VALUE = 0

        /**
         * Opens linkUrl with ACTION_VIEW, limited to the given package. The application context is
         * used, so FLAG_ACTIVITY_NEW_TASK is required to start an activity. On success it logs
         * login_wa_1_end and login_event with result "success". Any throwable, for example no
         * activity to handle the link, is caught and both events are logged as "fail", with the
         * exception's simple class name as the reason.
         */
        fun launchWhatsAppAndTrack(
            activity: LoginWaActivity,
            sessionId: String?, returnSessionId: String,
            packageName: String,
            linkUrl: String, abGroup: String?
        ) {
            try {
                // 启动WhatsApp/WhatsApp Business
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(linkUrl)
                intent.setPackage(packageName)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                AppContextHolder.context().startActivity(intent)
                val bd = Bundle().apply {
                    putString("sessionId", sessionId)
                    putString("return_sessionId", returnSessionId)
                    putString("result", "success")
                }
                StatisticsReporter.logFirebaseEvent("login_wa_1_end", bd)

                StatisticsReporter.logFirebaseEvent(
                    "login_event",
                    Bundle().apply {
                        putString("type", "begin")
                        putString("about", "wa")
                        putString("result", "success")
                        putString("mid_img_ab_test", activity.midImageVariant.toString())
                        // abGroup may be null, and a null value is stored as given.
                        putString("abtest_group", abGroup)
                        putString("abtest_session_id", returnSessionId)
                        putString("abtest_device_id", DeviceInfo.getOrCreateUuid())
                    }
                )
            } catch (t: Throwable) {
                val bd = bundleOf("sessionId" to sessionId, "return_sessionId" to returnSessionId)
                bd.putString("result", "fail")
                bd.putString("reason", t.javaClass.simpleName)
                StatisticsReporter.logFirebaseEvent("login_wa_1_end", bd)

                StatisticsReporter.logFirebaseEvent(
                    "login_event",
                    Bundle().apply {
                        putString("type", "begin")
                        putString("about", "wa")
                        putString("result", "fail")
                        putString("fail_reason", t.javaClass.simpleName)
                        putString("mid_img_ab_test", activity.midImageVariant.toString())
                        putString("abtest_group", abGroup)
                        putString("abtest_session_id", returnSessionId)
                        putString("abtest_device_id", DeviceInfo.getOrCreateUuid())
                    }
                )
            }
        }
    }

}
