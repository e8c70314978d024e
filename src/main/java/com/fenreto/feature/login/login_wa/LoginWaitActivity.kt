/*
 * Wait screen routed at /login/login_wait. Once views are set up, it starts the WhatsApp login
 * coroutine with the presenter and its intent. Only one instance is kept, because creating one
 * finishes the others. It closes when the presenter calls setLoading or a LoginResultEvent
 * arrives. showPhoneLoginState opens the phone login route with the pending extras and page name;
 * the remaining view callbacks do nothing.
 */
package com.fenreto.feature.login.login_wa

import app.util.ActivityStateUtil
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import app.idle.IdleTimeoutActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.fenreto.feature.login.login_phone.PhoneLoginView
import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import app.download.EventBus
import databinding.LoginWaitBinding
import app.event.LoginResultEvent
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import login.R
import app.login.policy.PolicyText
import app.login.LoginWaView
import app.login.StartLoginByWhatsAppCoroutine
import mvp.MvpView
import nav.routes.RouteNavigator
import app.solraren.ActivityTracker
import java.lang.ref.WeakReference
import java.util.Objects

@Route(path = "/login/login_wait")
class LoginWaitActivity : IdleTimeoutActivity<LoginWaPresenter>(), LoginWaView {

    /**
     * Inflated without a parent. The root must be a LinearLayout or the cast throws.
     */
    private val myBinding by lazy {
        val view = layoutInflater.inflate(
            R.layout.login_activity_wait_login,
            null,
            false
        )
        Objects.requireNonNull(view, "rootView")
        LoginWaitBinding(view as LinearLayout)
    }

    /**
     * Back presses are ignored, since super is not called.
     */
    override fun onBackPressed() {
    }

    override fun createContentView(): View {
        return myBinding.root
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val pres = presenter as LoginWaPresenter
        val newIntent = intent
        // The presenter and intent are read before launching, and the coroutine runs on a new
        // MainScope.
        MainScope().launch { StartLoginByWhatsAppCoroutine(pres, newIntent).startLoginByWhatsApp() }
    }

    /**
     * Any call, with true or false, finishes this activity.
     */
    override fun setLoading(loading: Boolean) {
        finish()
    }

    override fun showPhoneLoginState(pageType: PhoneLoginView.PhoneLoginPageType) {
        RouteNavigator.buildPostcard("/login/login_phone")
            .with(LoginWaPresenter.pendingExtras)
            .withString("page_type", pageType.pageName)
            .navigation()
    }

    override fun showAccountList(title: String, policies: List<PolicyText>) {
    }

    override fun showError(name: String) {
    }

    override fun showCountdown(subtitle: String, level: Int) {
    }

    override fun showMessage(icon: String) {
    }

    override fun setCodeInputEnabled(enable: Boolean) {

    }

    override fun getStatusBarColor(): Int {
        return Color.WHITE
    }

    override fun showLoginSuccess() {
    }

    override fun showErrorCode(code: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 移除所有除自己外所有 实例
        ActivityTracker.getActivitiesOf(LoginWaitActivity::class.java).removeAll {
            runCatching {
                ((it as WeakReference<*>).get() as LoginWaitActivity?)?.takeIf { it != this }?.finish()
            }.getOrNull()
            true
        }

        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy so the listener is added and removed once
        // per instance.
        EventBus.register(LoginResultEvent::class.java, eventListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.unregister(LoginResultEvent::class.java, eventListener)
    }

    override fun checkActivityState(): Boolean {
        return ActivityStateUtil.isTopActivity(this)
    }

    /**
     * This is a property, so it is initialised during construction, before onCreate registers it.
     */
    private val eventListener = { _: LoginResultEvent ->
        finish()
    }

    override fun createPresenter(): LoginWaPresenter {
        return LoginWaPresenter()
    }

    override fun createMvpView(): MvpView {
        return this
    }
}
