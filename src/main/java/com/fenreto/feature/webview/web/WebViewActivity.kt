/*
 * Hosts a JavaScript-enabled WebView, loads the URLs the presenter passes to openUrl, and turns
 * page commands into native actions. Commands arrive as bus events; the handlers are registered in
 * initViews and unregistered in onDestroy. Keyed handlers act only when the event key matches this
 * activity's bridge. Results go back to the page through callJsFunction, which calls page
 * functions by name. Function names the page supplies are stored in fields and called later from
 * onActivityResult and the lifecycle methods. The back key uses either WebView history or the
 * page's appGoBack, depending on three flags set by the URL, the current page and the page itself.
 */
package com.fenreto.feature.webview.web

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.app.ShareCompat
import androidx.core.os.bundleOf
import app.solraren.ActivityTracker
import app.solraren.getMainHandler
import app.dialog.MessageDialog
import app.event.CallbackJsGooglePlayInstallReferrerEvent
import app.event.LogoutResultEvent
import app.event.RefreshRealPicListEvent
import app.event.ZendeskSupportUpdateEvent
import app.event2.NormalWebEvent
import app.event2.SaveImageListAndShareToWhatsAppEvent
import app.event2.SaveImageListEvent
import app.event2.SaveSingleEncodingImageEvent
import app.event2.SaveSingleImageEvent
import app.event2.ShareImageWebEvent
import app.event2.ShareSelectEvent
import app.event2.ShareVideoWebEvent
import app.event2.VolumeReceiverEvent
import app.idle.IdleTimeoutActivity
import app.network2.HeaderInterceptor
import app.picker.ShareSelectDialog
import app.review.ReviewManager
import app.statistics.StatisticsReporter
import app.ui.webview.WebViewBinding
import app.webbridge.WebJsBridge
import app.webview.actions.PresenterNotifyAction
import app.webview.actions.PresenterUpdateRunnable
import app.webview.actions.SaveResultView
import com.alibaba.android.arouter.facade.annotation.Route
import com.fenreto.feature.common.sharedpref.HasLoginServer
import com.fenreto.feature.webview.sharedpref.WebLoadJS
import com.fenreto.lib.account.AccountManager
import account.auth.AccountInfo
import intercept.WebResourceInterceptor
import appcontext.AppContextHolder
import prefs.NotificationPrefs
import nav.routes.RouteNavigator
import app.util.ActivityStateUtil
import app.download.EventBus
import mvp.MvpView
import java.lang.ref.WeakReference

/**
 * The OpenNewWeb command opens another instance through this same path, passing the address as the
 * web_url extra.
 */
@Route(path = "/web/normal")
open class WebViewActivity : IdleTimeoutActivity<WebViewPresenter>(), SaveResultView {

    /** 返回键由原生处理 */
    private var nativeBackEnabled = false
    /** 是不是Google登录页面，原生返回需要特殊处理 */
    private var isGoogleAccountPage = false
    /** 默认返回键由JS处理 */
    private var navigationLocked = false

    private var pendingCallbackJs: String? = null
    private var onRestartJs: String? = null
    private var onStopJs: String? = null
    private var onStartJs: String? = null
    private var onStopCountJs: String? = null
    var sharedDialog: ShareSelectDialog? = null
    var pendingData: MessageDialog? = null
    /**
     * Set from LogoutResultEvent. Once true, Login commands are ignored, so no login screen opens
     * while this activity is closing.
     */
    private var finishRequested: Boolean = false
    /**
     * Receives volume values from VolumeReceiver. It is replaced either by the bus handler or by
     * onStart when a saved subscription is restored.
     */
    private var volumeListener: VolumeListener? = null
    /**
     * Assigned in initViews before any receiver registration; VolumeReceiver reads the stream
     * volume from it.
     */
    lateinit var audioManager: AudioManager
    /**
     * Whether the page asked for volume updates. It is saved in onSaveInstanceState and restored
     * in initViews, so onStart can register again after the activity is recreated.
     */
    private var volumeRegistered = false

    val binding by lazy { WebViewBinding.inflate(layoutInflater) }
    private val volumeReceiver = VolumeReceiver()
    /**
     * Name of the page function that receives volume values. onStart treats an empty name as no
     * subscription.
     */
    var volumeCallBackScript = ""
    /**
     * Created on first use with a weak reference to this activity. The keyed handlers compare each
     * event key with its mKey and ignore events with any other key.
     */
    private val jsBridge by lazy { WebJsBridge(WeakReference(this)) }

    /**
     * Shows the bar only while a load is in progress: progress 45 shows it, while 0 or 100 hide
     * it. onBackPressed exits the activity whenever the bar is visible.
     */
    private val chromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, progress: Int) {
            super.onProgressChanged(view, progress)
            binding.progressBar.progress = progress
            binding.progressBar.visibility = if (progress == 0 || progress >= 100) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    private val webViewClient = object : WebViewClient() {

        // Watches loaded resources for the first script under /webapp/_nuxt/ and then starts the
        // presenter's first-open tracking. It runs only while the WebLoadJS preference equals
        // false. Because of that comparison, an unset (null) preference also skips it. Writing
        // true at once stops any later match, now or in later sessions, from starting it again.
        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
            (presenter as WebViewPresenter).takeIf { NotificationPrefs.get<Boolean>(WebLoadJS::class.java)==false && !url.isNullOrBlank() }?.let {
                // Example: a URL ending in /webapp/_nuxt/app.3f2.js?v=2 matches, because the last
                // group absorbs the query; a .css file does not match.
                val compile = "^(.*)/webapp/_nuxt/(.*)\\.js(.*)$".toPattern()
                // The presenter's lastErrorUrl must also be empty, so a presenter that already
                // recorded a URL is not started again.
                if (it.lastErrorUrl.isEmpty() && compile.matcher(url ?: "").matches()) {
                    it.lastErrorUrl = url ?: ""
                    NotificationPrefs.put(WebLoadJS::class.java,true)
                    // Off the main thread, a PresenterUpdateRunnable for the presenter is posted
                    // to the main handler. On the main thread, the flag, the start report and the
                    // thread start run directly, in that order.
                    if (Looper.myLooper() != Looper.getMainLooper())
                        getMainHandler().post(PresenterUpdateRunnable(it))
                    else {
                        it.firstOpenActive = true
                        WebViewPresenter.reportFirstOpenStart(it)
                        WebViewPresenter.startFirstOpenThread(it)
                    }
                }
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Recomputed on both start and finish, so redirects into or out of the account host
            // update the back-key rule in onBackPressed.
            isGoogleAccountPage = url?.contains("accounts.google.com") == true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Shows the view again after a main-frame error hid it, for example when the retry
            // button reloads.
            binding.webView.visibility = View.VISIBLE
            isGoogleAccountPage = url?.contains("accounts.google.com") == true
        }

        // Every failed request is reported to the presenter with its URL and description. Only a
        // main-frame failure replaces the page with the error layout; a failed image or script
        // leaves the page visible.
        override fun onReceivedError(view: WebView?, req: WebResourceRequest?, rerr: WebResourceError?) {
            super.onReceivedError(view, req, rerr)
            val desc = if (Build.VERSION.SDK_INT >= 23) {
                rerr?.description?.toString()
            } else {
                rerr?.toString()
            }
            (presenter as WebViewPresenter).onWebError(req?.url?.toString(), desc)
            if (req != null && req.isForMainFrame) {
                binding.webView.visibility = View.INVISIBLE
                binding.errorLayout.visibility = View.VISIBLE
            }
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            // Reports only below API 23. On newer versions the request-based overload above does
            // the reporting.
            if (Build.VERSION.SDK_INT < 23) {
                (presenter as WebViewPresenter).onWebError(failingUrl, description)
            }
        }

        // Returns the interceptor's response when it gives one. A null result or a thrown error
        // falls back to default handling. A null request returns null directly.
        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            if (request == null) {
                return null
            }
            return try {
                val intercept = WebResourceInterceptor.intercept(view, request)
                intercept ?: super.shouldInterceptRequest(view, request)
            } catch (thr: Throwable) {
                super.shouldInterceptRequest(view, request)
            }
        }
    }

    /**
     * Handles page commands relayed as NormalWebEvent. Events whose key differs from the bridge's
     * mKey are ignored, and any error raised while handling is caught and dropped.
     */
    val webActionHandler = { event: NormalWebEvent ->
        try {
            if (event.key == jsBridge.mKey) {
                val it = event.type
                if (it == NormalWebEvent.EventType.Finish) {
                    finish()
                } else if (it == NormalWebEvent.EventType.GoBack) {
                    // GoBack walks WebView history first and closes the activity only when no
                    // history is left.
                    if (binding.webView.canGoBack()) {
                        binding.webView.goBack()
                    } else {
                        finish()
                    }
                } else if (it == NormalWebEvent.EventType.VerticalScrollBar) {
                    // Boolean commands go through parseBooleanArg, so a missing or unrecognised
                    // value such as "1" turns the setting off.
                    binding.webView.isVerticalScrollBarEnabled = parseBooleanArg(event.firstValue)
                } else if (it == NormalWebEvent.EventType.HorizontalScrollBar) {
                    binding.webView.isHorizontalScrollBarEnabled = parseBooleanArg(event.firstValue)
                } else if (it == NormalWebEvent.EventType.NativeBack) {
                    // Lets the page force history-based back handling; onBackPressed reads this
                    // flag.
                    this.navigationLocked = parseBooleanArg(event.firstValue)
                } else if (it == NormalWebEvent.EventType.OpenNewWeb) {
                    val url = event.firstValue ?: ""
                    // An empty or missing URL opens nothing.
                    if (url.isNotEmpty()) {
                        RouteNavigator
                            .buildPostcard("/web/normal")
                            .withString("web_url", url)
                            .navigation(this@WebViewActivity)
                    }
                } else if (it == NormalWebEvent.EventType.Review) {
                    ReviewManager.requestReview(this, PresenterNotifyAction(event.firstValue, presenter as WebViewPresenter))
                } else if (it == NormalWebEvent.EventType.Login) {
                    // The callback name is kept in pendingCallbackJs so onActivityResult can
                    // answer it later. If the server-login preference is true and the current user
                    // is logged in, the callback gets "1" at once. Otherwise the login screen
                    // starts with request code 1114.
                    if (!this@WebViewActivity.finishRequested) {
                        this@WebViewActivity.pendingCallbackJs = event.firstValue
                        if ((NotificationPrefs.get<Boolean>(HasLoginServer::class.java)==true) && AccountManager.currentUser().hasLogin) {
                            callJsFunction(this@WebViewActivity.pendingCallbackJs, "1")
                        } else {
                            RouteNavigator.buildPostcard("/login/login_wa")
                                .withBoolean("from_web", true)
                                .withString("entrance", "web")
                                .navigation(this@WebViewActivity, 1114)
                        }
                    }
                } else if (it == NormalWebEvent.EventType.GetIdToken) {
                    if (NotificationPrefs.get<Boolean>(HasLoginServer::class.java)==true) {
                        // With server login, the token request is answered through
                        // AuthTokenCallback. Without it, the callback at once receives the JSON
                        // that userToJson(null) builds on a new AccountInfo.
                        AccountManager.requestIdToken(false, callback = AuthTokenCallback(this@WebViewActivity, event))
                    } else {
                        callJsFunction(event.firstValue, with(ReviewManager) { AccountInfo().userToJson(null) })
                    }
                } else if (it == NormalWebEvent.EventType.SendData) {
                    (presenter as WebViewPresenter).reportFirstOpenProcess(event.firstValue)
                } else if (it == NormalWebEvent.EventType.Result) {
                    // "true" maps to web_success; anything else, including null, maps to web_fail.
                    // The first-open handler is released after the finish report.
                    val value = if (parseBooleanArg(event.firstValue)) "web_success" else "web_fail"
                    (presenter as WebViewPresenter).reportFirstOpenFinished(value, event.secondValue)
                    (presenter as WebViewPresenter).releaseFirstOpenHandler()
                } else if (it == NormalWebEvent.EventType.LifecycleCallback) {
                    // Stores page function names that onRestart and onStop call later. A null
                    // value turns that callback off, because callJsFunction skips a null name.
                    this.onRestartJs = event.firstValue
                    this.onStopJs = event.secondValue
                } else if (it == NormalWebEvent.EventType.AppStateCallback) {
                    // onStartJs runs when a start raises the shared activity count from 0.
                    // onStopCountJs runs when a stop brings the count back to 0.
                    this.onStartJs = event.firstValue
                    this.onStopCountJs = event.secondValue
                }
            }
        } catch (thr: Throwable) {
        }
        Unit
    }

    /**
     * The media handlers below share one shape. For an event keyed to this bridge, the presenter
     * is asked for storage permission and given a callback object holding this activity and the
     * event. Nothing else happens in the handler.
     */
    val shareEventHandler = { event: ShareImageWebEvent ->
        try {
            if (event.key == jsBridge.mKey) {
                (presenter as WebViewPresenter).requestStoragePermission(this@WebViewActivity, ImageDownloadCallback(this@WebViewActivity, event))
            }
        } catch (thr: Throwable) {
        }
        Unit
    }

    val shareResultHandler = { event: ShareVideoWebEvent ->
        try {
            if (event.key == jsBridge.mKey) {
                (presenter as WebViewPresenter).requestStoragePermission(this@WebViewActivity, VideoDownloadCallback(this@WebViewActivity, event))
            }
        } catch (thr: Throwable) {
        }
        Unit
    }

    val shareSelectHandler = { event: ShareSelectEvent ->
        try {
            if (event.key == jsBridge.mKey) {
                (presenter as WebViewPresenter).requestStoragePermission(this@WebViewActivity, ShareMediaCallback(event, this@WebViewActivity))
            }
        } catch (thr: Throwable) {
        }
        Unit
    }

    val imageEventHandler = { event: SaveImageListEvent ->
        try {
            if (event.key == jsBridge.mKey) {
                (presenter as WebViewPresenter).requestStoragePermission(this@WebViewActivity, SaveAllImagesCallback(this@WebViewActivity, event))
            }
        } catch (thr: Throwable) {
        }
        Unit
    }

    val fileEventHandler = { event: SaveSingleImageEvent ->
        try {
            if (event.key == jsBridge.mKey) {
                (presenter as WebViewPresenter).requestStoragePermission(this@WebViewActivity, SaveImageWithProductCallback(this@WebViewActivity, event))
            }
        } catch (thr: Throwable) {
        }
        Unit
    }

    val logEventHandler = { event: SaveSingleEncodingImageEvent ->
        try {
            if (event.key == jsBridge.mKey) {
                (presenter as WebViewPresenter).requestStoragePermission(this@WebViewActivity, SaveImageCallback(this@WebViewActivity, event))
            }
        } catch (thr: Throwable) {
        }
        Unit
    }

    val accessEventHandler = { event: SaveImageListAndShareToWhatsAppEvent ->
        try {
            if (event.key == jsBridge.mKey) {
                (presenter as WebViewPresenter).requestStoragePermission(this@WebViewActivity, PermissionResultCallback(this@WebViewActivity, event))
            }
        } catch (thr: Throwable) {
        }
        Unit
    }

    /**
     * Records whether logout succeeded and closes the activity only on success. The recorded value
     * also blocks later Login commands.
     */
    val finishEventHandler = { event: LogoutResultEvent ->
        finishRequested = event.success
        if (event.success) {
            finish()
        }
        Unit
    }

    /**
     * Runs in every instance, with no key check. The page's updateOneUnreadCount receives the
     * request id in single quotes, then updateUnreadCount runs.
     */
    val unreadCountHandler = { event: ZendeskSupportUpdateEvent ->
        try {
            binding.webView.evaluateJavascript("javascript:updateOneUnreadCount('${event.requestId}')", null)
            binding.webView.evaluateJavascript("javascript:updateUnreadCount()", null)
        } catch (thr: Throwable) {
        }
        Unit
    }
    /**
     * The event carries a whole script, which is evaluated as is, with no key check.
     */
    val scriptEventHandler = { event: CallbackJsGooglePlayInstallReferrerEvent ->
        try {
            binding.webView.evaluateJavascript(event.callBackMethod, null)
        } catch (thr: Throwable) {
        }
        Unit
    }
    /**
     * Asks the page to refresh through handleNativeList, with no key check.
     */
    val nativeListHandler = { event: RefreshRealPicListEvent ->
        try {
            binding.webView.evaluateJavascript("javascript:handleNativeList()", null)
        } catch (ex: Throwable) {

        }
        Unit
    }
    /**
     * A non-empty registerMethodName subscribes: it stores the listener and the function name,
     * sets the flag that is saved with the state, and registers the receiver. An empty name clears
     * both and unregisters. If no receiver is registered, unregistering throws, and the catch
     * drops that error.
     */
    val volumeEventHandler = { event: VolumeReceiverEvent ->
        try {
            if (event.key == jsBridge.mKey) {
                if (!TextUtils.isEmpty(event.registerMethodName)) {
                    volumeListener = JavascriptCallback(this@WebViewActivity, event)
                    this@WebViewActivity.volumeCallBackScript = event.registerMethodName
                    this@WebViewActivity.volumeRegistered = true
                    val intentFilter = IntentFilter()
                    intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION")
                    registerReceiver(volumeReceiver, intentFilter)
                } else {
                    this@WebViewActivity.volumeCallBackScript = ""
                    this@WebViewActivity.volumeRegistered = false
                    unregisterReceiver(volumeReceiver)
                }
            }
        } catch (th: Throwable) {
        }
        Unit
    }

    /**
     * Returns null when param is null and Unit otherwise. Without data the call is name(). With
     * data, backslashes are escaped first and quotes second, so the backslashes added for quotes
     * are not doubled. Example: param onLogin with data it's runs onLogin('it\'s').
     */
    fun callJsFunction(param: String?, data: String? = null): Unit? = param?.let {
        try {
            if (data == null) {
                binding.webView.evaluateJavascript("javascript:${param}()", null)
            } else {
                // 转义参数，避免破坏单引号包裹的JS字符串
                val escaped = data.replace("\\", "\\\\").replace("'", "\\'")
                binding.webView.evaluateJavascript("javascript:${param}('${escaped}')", null)
            }
        } catch (th: Throwable) {
        }
    }

    override fun showToast(msg: String) {
        callJsFunction(msg)
    }

    override fun hideLoading() {
        finish()
    }

    override fun createContentView(): View = binding.root

    /**
     * Registers the bus handlers, sets up the WebView and bridge, and restores the volume state.
     * It then passes the launch intent to the presenter with true; onNewIntent passes later
     * intents with false. Every handler registered here is also unregistered in onDestroy.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        EventBus.register(VolumeReceiverEvent::class.java, volumeEventHandler)
        EventBus.register(ShareSelectEvent::class.java, shareSelectHandler)
        EventBus.register(NormalWebEvent::class.java, webActionHandler)
        EventBus.register(ShareImageWebEvent::class.java, shareEventHandler)
        EventBus.register(ShareVideoWebEvent::class.java,shareResultHandler)
        EventBus.register(LogoutResultEvent::class.java, finishEventHandler)
        EventBus.register(ZendeskSupportUpdateEvent::class.java, unreadCountHandler)
        EventBus.register(SaveImageListEvent::class.java, imageEventHandler)
        EventBus.register(SaveSingleImageEvent::class.java, fileEventHandler)
        EventBus.register(SaveSingleEncodingImageEvent::class.java, logEventHandler)
        EventBus.register(CallbackJsGooglePlayInstallReferrerEvent::class.java, scriptEventHandler)
        EventBus.register(RefreshRealPicListEvent::class.java, nativeListHandler)
        binding.webView.isVerticalScrollBarEnabled = false
        binding.webView.isHorizontalScrollBarEnabled = false
        EventBus.register(SaveImageListAndShareToWhatsAppEvent::class.java, accessEventHandler)
        val webSettings = binding.webView.settings
        // JavaScript must be enabled for the page scripts and for every evaluateJavascript call in
        // this class.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.userAgentString =  "Mozilla/5.0 (Linux;Android 5.0.0; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.103 Safari/537.36"
        webSettings.setSupportMultipleWindows(true)
        webSettings.useWideViewPort = true
        binding.webView.webViewClient = webViewClient
        binding.webView.webChromeClient = chromeClient
        // Exposes the bridge to page scripts under this name.
        binding.webView.addJavascriptInterface(jsBridge, "ZalderoAndroid")
        // Retry hides the error layout and reloads; onPageStarted then shows the WebView again.
        binding.retryButton.setOnClickListener {
            binding.errorLayout.visibility = View.GONE
            binding.webView.reload()
        }
        // Only the flag and the function name are restored. onStart uses them to register the
        // receiver again with a new listener.
        if (savedInstanceState != null) {
            this.volumeRegistered = savedInstanceState.getBoolean("needRegisterVolume", false)
            val string = savedInstanceState.getString("volumeCallBackJs", "")
            volumeCallBackScript = string
        }
        (presenter as WebViewPresenter).handleIntent(intent, true)
    }

    override fun openUrl(url: String) {
        var targetUrl = url
        try {
            val parsed = Uri.parse(targetUrl)
            val methodName = parsed.getQueryParameter("zalderoNativeBack")
            if (methodName != null) {
                nativeBackEnabled = methodName.toBoolean()
                targetUrl = removeQueryParam(parsed, "zalderoNativeBack").toString()
            }
        } catch (thr: Throwable) {
        }
        // Loads with the shared default headers. If that throws, the URL is loaded again without
        // extra headers.
        try {
            binding.webView.loadUrl(targetUrl, HeaderInterceptor.defaultHeaders)
        } catch (th: Throwable) {
            binding.webView.loadUrl(targetUrl)
        }
    }

    override fun checkActivityState(): Boolean {
        return ActivityStateUtil.checkActivityState(this)
    }

    open fun exitActivity() {
        finish()
    }

    /**
     * Answers the Login callback stored in pendingCallbackJs. A result of -1 (RESULT_OK) sends
     * "1"; any other result, including a cancel, sends "0".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1114) {
            val arg = if (resultCode == -1) {
                "1"
            } else {
                "0"
            }
            callJsFunction(pendingCallbackJs, arg)
        }
    }

    /**
     * The checks run in this order. While the page is loading or the error layout shows, the
     * activity exits. If native back was enabled by the URL, the page is a Google account page, or
     * the page locked navigation, WebView history is used, and the activity exits when history is
     * empty. Otherwise the page's appGoBack decides, and the activity exits only if evaluating it
     * throws.
     */
    override fun onBackPressed() {
        if (binding.progressBar.visibility == View.VISIBLE || binding.errorLayout.visibility == View.VISIBLE) {
            exitActivity()
        } else if (nativeBackEnabled || isGoogleAccountPage || navigationLocked) {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            } else {
                exitActivity()
            }
        } else {
            try {
                binding.webView.evaluateJavascript("javascript:appGoBack()", null)
            } catch (th: Throwable) {
                exitActivity()
            }
        }
    }

    /**
     * Unregisters every handler from initViews before the super call, then detaches and destroys
     * the WebView. Errors from that teardown are dropped.
     */
    override fun onDestroy() {
        EventBus.unregister(VolumeReceiverEvent::class.java, volumeEventHandler)
        EventBus.unregister(ShareSelectEvent::class.java, shareSelectHandler)
        EventBus.unregister(NormalWebEvent::class.java, webActionHandler)
        EventBus.unregister(ShareImageWebEvent::class.java, shareEventHandler)
        EventBus.unregister(ShareVideoWebEvent::class.java,shareResultHandler)
        EventBus.unregister(LogoutResultEvent::class.java, finishEventHandler)
        EventBus.unregister(ZendeskSupportUpdateEvent::class.java, unreadCountHandler)
        EventBus.unregister(SaveImageListEvent::class.java, imageEventHandler)
        EventBus.unregister(SaveSingleImageEvent::class.java, fileEventHandler)
        EventBus.unregister(SaveSingleEncodingImageEvent::class.java, logEventHandler)
        EventBus.unregister(CallbackJsGooglePlayInstallReferrerEvent::class.java, scriptEventHandler)
        EventBus.unregister(RefreshRealPicListEvent::class.java, nativeListHandler)
        EventBus.unregister(SaveImageListAndShareToWhatsAppEvent::class.java, accessEventHandler)
        super.onDestroy()
        try {
            binding.root.removeView(binding.webView)
            binding.webView.destroy()
        } catch (ex: Throwable) {

        }
    }

    /**
     * Rebuilds the query without key. Each name is read with getQueryParameter, which returns the
     * first value, so ?a=1&a=2&k=x becomes ?a=1. Any error returns the input unchanged.
     */
    private fun removeQueryParam(uri: Uri, key: String): Uri {
        try {
            val parameterNames = uri.queryParameterNames
            val builder = uri.buildUpon().clearQuery()
            for (paramName in parameterNames) {
                if (paramName != key) {
                    builder.appendQueryParameter(paramName, uri.getQueryParameter(paramName))
                }
            }
            return builder.build()
        } catch (th: Throwable) {
            return uri
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        (presenter as WebViewPresenter).handleIntent(intent, false)
    }

    override fun onRestart() {
        super.onRestart()
        callJsFunction(onRestartJs)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("needRegisterVolume", volumeRegistered)
        outState.putString("volumeCallBackJs", volumeCallBackScript)
    }

    /**
     * If a subscription was saved, the volume receiver is registered again. Its listener passes
     * the volume, in quotes, to the stored function through loadUrl. The shared count is then
     * raised, and onStartJs runs only if the count read before the increase was 0. Example: 0
     * becomes 1 and fires it; 2 becomes 3 and does not.
     */
    override fun onStart() {
        super.onStart()
        if (volumeRegistered && !TextUtils.isEmpty(volumeCallBackScript)) {
            try {
                volumeListener = VolumeListener {
                    binding.webView.loadUrl("javascript:${volumeCallBackScript}('${it}')")
                }
                val filter = IntentFilter()
                filter.addAction("android.media.VOLUME_CHANGED_ACTION")
                registerReceiver(volumeReceiver, filter)
            } catch (th: Throwable) {
            }
        }
        val count = ActivityTracker.activityCount
        ActivityTracker.activityCount = count + 1
        if (count == 0) {
            callJsFunction(onStartJs)
        }
    }

    /**
     * The receiver is unregistered on every stop; the catch covers stops where it was never
     * registered. Example: a count of 1 drops to 0 and fires onStopCountJs, while 3 dropping to 2
     * fires only onStopJs.
     */
    override fun onStop() {
        super.onStop()
        try {
            unregisterReceiver(volumeReceiver)
        } catch (th: Throwable) {
        }
        callJsFunction(onStopJs)
        ActivityTracker.activityCount -= 1
        if (ActivityTracker.activityCount == 0) {
            callJsFunction(onStopCountJs)
        }
    }

    override fun createPresenter(): WebViewPresenter = WebViewPresenter()

    override fun createMvpView(): MvpView = this

    override fun shouldCountVisible(): Boolean = false

    /**
     * Maps event to product_id, params to event_desc and type to page_path, logged as
     * share_type_click.
     */
    fun reportShareClick(event: String?, params: String?, type: String?) {
        val bundle = bundleOf("page_path" to type, "event_desc" to params)
        bundle.putString("product_id", event)
        StatisticsReporter.logFirebaseEvent("share_type_click", bundle)
    }

    fun shareToWhatsApp(uris: List<Uri>?, event: String?, message: String?) {
        val context = AppContextHolder.getContext()
        val builder = ShareCompat.IntentBuilder(context)
        builder.setType("image/*")
        if (uris.isNullOrEmpty()) {
            builder.setType("text/plain")
        } else {
            uris.forEach {
                builder.addStream(it)
            }
        }

        builder.setText(message ?: "")
        val intent = builder.intent
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        event?.let { intent.putExtra("jid", "62$it@s.whatsapp.net") }
        // More than one picture keeps the ACTION_SEND_MULTIPLE that ShareCompat chose for them.
        if (uris.orEmpty().size < 2) intent.action = Intent.ACTION_SEND
        intent.setPackage("com.whatsapp")
        // If the target package is missing, the launch throws ActivityNotFoundException and a
        // toast is shown instead.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            WebJsBridge.showToast(app.webbridge.R.string.share_app_not_install)
        }
    }

    /**
     * True only for the text true, in any letter case; null, "1" and "yes" all give false.
     */
    private fun parseBooleanArg(value: String?): Boolean = runCatching { value.toBoolean() }.getOrDefault(false)

    /**
     * about 1 maps to deny_and_not_ask, 2 to deny, and any other value to allow. The numbers are
     * parsed inside runCatching. With label abc, type and about are already set when toInt throws,
     * picture_id and product_id are skipped, and the event is still logged.
     */
    fun logAccessPopup(about: Int, label: String?, param: String?, value: Boolean? = false) {
        val state = when (about) {
            1 -> "deny_and_not_ask"
            2 -> "deny"
            else -> "allow"
        }
        val bundle = Bundle()
        runCatching {
            bundle.apply {
                putString("type", "access_popup")
                putString("about", state)
                if (label != null) {
                    putInt("picture_id", label.toInt())
                }
                if (param != null) {
                    putLong("product_id", param.toLong())
                }
            }
        }
        StatisticsReporter.logFirebaseEvent("download_image", bundle)
    }

    /**
     * Logs share_result with result fail and fail_reason download_fail, plus the page, product and
     * share type.
     */
    fun reportShareDownloadFail(pagePath: String?, productId: String?, shareType: String?) {
        val bundle = bundleOf("page_path" to pagePath, "share_type" to shareType)
        bundle.putString("product_id", productId)
        bundle.putString("fail_reason", "download_fail")
        bundle.putString("result", "fail")
        StatisticsReporter.logFirebaseEvent("share_result", bundle)
    }

    /**
     * Forwards volume-change broadcasts only for stream type 3. The extra defaults to -1 when
     * absent. The value sent is that same stream's current volume, read from audioManager. Nothing
     * happens while no listener is set.
     */
    private inner class VolumeReceiver : BroadcastReceiver() {

        private val volumeChangedAction = "android.media.VOLUME_CHANGED_ACTION"

        private val volumeStreamExtra = "android.media.EXTRA_VOLUME_STREAM_TYPE"

        override fun onReceive(context: Context?, intent: Intent) {
            val action = intent.action
            if (action != null && action == volumeChangedAction) {
                if (intent.getIntExtra(volumeStreamExtra, -1) == 3) {
                    val listener = volumeListener
                    if (listener != null) {
                        listener.onVolumeChanged(audioManager.getStreamVolume(3))
                    }
                }
            }
        }
    }

    /**
     * A single-method interface, so onStart can create the listener from a lambda.
     */
    fun interface VolumeListener {
        fun onVolumeChanged(volume: Int)
    }

    companion object {

        const val DEFAULT_VALUE = 0
    }
}
