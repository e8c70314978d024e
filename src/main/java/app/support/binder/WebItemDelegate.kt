/*
 * Shows a chat message of the web type as an inline web view that lets the page talk back to the
 * app. The delegate's bind sizes each holder's root from the message's width ratio and aspect and
 * sets its side. It then attaches a fresh JsBridge and loads the URL. The holder inflates the
 * layout, sets up the web view, and swaps in the failed view when the main page fails to load. The
 * bridge turns page calls into WebEvent values on the main thread and answers queries about the
 * device, the network and the signed-in user. It gives login data only while the holder's current
 * page is on one of the support hosts.
 */
package app.support.binder

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.viewbinding.ViewBindings
import app.recycler.ItemBinder
import app.support.ExternalLinkHandler
import account.auth.AccountInfo
import bindings.LayoutBinding
import com.zaldero.sharedpref.InstallReferrer
import com.fenreto.feature.common.sharedpref.HasLoginServer
import com.fenreto.feature.common.view.state.FailedView
import com.fenreto.lib.account.AccountManager
import appcontext.AppContextHolder
import app.chat.Message2
import org.json.JSONObject
import prefs.NotificationPrefs
import app.resources.R.layout as LayoutRes
import app.resources.ResourceIds
import app.solraren.DeviceInfo
import app.solraren.mainHandler
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Item binder for web messages; both callbacks are handed unchanged to every holder it creates, so
 * every row reports to the same listeners.
 */
class WebItemDelegate(
    private val webCallback: (WebEvent) -> Unit,
    private val errorClickCallback: (Int, Message2) -> Unit,
) :
    ItemBinder<WebItemDelegate.WebHolder, Message2>() {

    /**
     * Requires message.web to be non-null, which canBind already checks before this binder is
     * chosen.
     */
    override fun bind(holder: WebHolder, item: Message2) {
        val message = item
        holder.bindStatus(message)
        val webMessage = requireNotNull(message.web)

        // The width is a fraction of the screen: with rate 0.8 on a 1080 px screen the item is 864
        // px wide.
        val itemWidth = (webMessage.rate * DeviceInfo.getScreenWidth()).toInt()
        // The height keeps the page's aspect: a 800x600 page at 864 px wide gives 600 / 800 * 864
        // = 648 px; the 1f forces float division so a height smaller than the width does not round
        // to zero.
        val itemHeight = (webMessage.height * 1f / webMessage.width * itemWidth).toInt()
        // 用户判断
        val isRight = message.user.isMySelf()

        val url = webMessage.url
        val binding = holder.binding
        val layoutParams = binding.root.layoutParams as FrameLayout.LayoutParams
        // Messages sent by the current user sit at the end side, all others at the start side.
        if (isRight) {
            layoutParams.gravity = Gravity.END
        } else {
            layoutParams.gravity = Gravity.START
        }
        layoutParams.width = itemWidth
        layoutParams.height = itemHeight
        binding.root.layoutParams = layoutParams
        // The bridge reads holder.pageUrl through a lambda at call time, so its host check sees
        // whatever page is loaded then, not the URL bound here.
        binding.webView.addJavascriptInterface(JsBridge(holder.webCallback) { holder.pageUrl }, "ZalderoAndroid")
        binding.webView.loadUrl(url)
    }

    /**
     * Matches only web-type messages that actually carry web content, so bind can rely on
     * item.web.
     */
    override fun canBind(item: Any): Boolean {
        return item is Message2 && item.type == Message2.MessageType.WebViewType && item.web != null
    }

    override fun createViewHolder(parent: ViewGroup): WebHolder {
        return WebHolder(webCallback, parent, errorClickCallback)
    }

    /**
     * Holder that owns one web view with its progress bar and failed view; binding is set once in
     * createItemView and then read by both clients.
     */
    class WebHolder(
        val webCallback: (WebEvent) -> Unit,
        group: ViewGroup,
        errorClickCallback: (Int, Message2) -> Unit,
    ) : BaseMessageHolder(group, errorClickCallback) {

        companion object {
            const val defaultFlag = 0
        }

        /**
         * Assigned in createItemView, which runs while the base class is being constructed, so it
         * is set before any bind call.
         */
        lateinit var binding: LayoutBinding

        /** The page the web view shows, set as each page starts; the bridge reads it off the main thread. */
        @Volatile
        var pageUrl: String? = null

        /**
         * Looks up the failed view, the progress bar and the web view in that order; if any is
         * missing, the exception names the first missing ID.
         */
        override fun createItemView(container: ViewGroup): View {
            val view = LayoutInflater.from(container.context)
                .inflate(LayoutRes.support_binder_webview_layout, container, false)

            // id always holds the ID being looked up, so the exception below reports the view that
            // was not found.
            var id = ResourceIds.support_binder_web_failed_view

            // The cast below assumes the layout root is a FrameLayout; the same root is passed
            // twice to LayoutBinding.
            val failedView = ViewBindings.findChildViewById<FailedView>(view, id)
            if (failedView != null) {
                val frameLayout = view as FrameLayout

                id = ResourceIds.support_binder_web_progress

                val progress = ViewBindings.findChildViewById<ProgressBar>(view, id)
                if (progress != null) {
                    id = ResourceIds.support_binder_web_view

                    val webView = ViewBindings.findChildViewById<WebView>(view, id)
                    if (webView != null) {
                        binding =
                            LayoutBinding(frameLayout, failedView, frameLayout, progress, webView)

                        webView.apply {
                            // Script and DOM storage are on because the page calls the bridge and
                            // may keep state in web storage.
                            settings.javaScriptEnabled = true
                            settings.domStorageEnabled = true

                            val agent =
                                "Mozilla/5.0 (Linux;Android 5.0.0; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.103 Safari/537.36"
                            settings.userAgentString = agent
                            // Lets the page's viewport meta tag decide the layout width, not the
                            // web view's own width.
                            settings.useWideViewPort = true
                            webViewClient = newViewClient()
                            webChromeClient = newChromeClient()
                        }
                        // FailedView hides itself on the tap; the page is then loaded again.
                        binding.failedView.setOnFailedClick(View.OnClickListener { binding.webView.reload() })

                        return binding.root
                    }
                }
            }
            // Reached only when one of the three child lookups returned null.
            throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.getResources().getResourceName(id),
                )
            )
        }

        /**
         * The item width is 30% of the screen, e.g. 324 px on a 1080 px screen.
         */
        override fun getItemWidth(): Int {
            return (DeviceInfo.getScreenWidth() * 0.3f).toInt()
        }

        // Built on demand: createItemView runs from BaseMessageHolder's init, before this class's
        // own property initializers, so a client stored in a property would still be null there.
        private fun newChromeClient() = object : WebChromeClient() {
            // Drives the progress bar from the page load: 0 and 100 or more hide it, any value in
            // between shows it.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                binding.progress.progress = newProgress
                binding.progress.visibility =
                    if (newProgress == 0 || newProgress >= 100) View.GONE else View.VISIBLE
            }
        }

        private fun newViewClient() = object : WebViewClient() {
            // Also runs after a tap on the failed view reloads the page, so the web view that an
            // error hid becomes visible again.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Kept in the holder so the bridge's host check follows redirects and in-page
                // navigation.
                pageUrl = url
                binding.webView.visibility = View.VISIBLE
            }

            // Errors on sub-resources such as images are ignored; only a failure of the main
            // document hides the page and shows the failed view.
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                super.onReceivedError(view, request, error)
                if (request != null && request.isForMainFrame) {
                    binding.webView.visibility = View.INVISIBLE
                    binding.failedView.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * The actions a page can ask for; each one comes from a bridge method of the same meaning and
     * reaches the delegate's webCallback.
     */
    sealed class WebEvent {
        object CloseEvent : WebEvent()
        object ProductEvent : WebEvent()
        object OrderEvent : WebEvent()
        object OtherEvent : WebEvent()
        object SwitchManualEvent : WebEvent()
    }

    class JsBridge(private val webCallback: (WebEvent) -> Unit, private val pageUrl: () -> String?) {
        @JavascriptInterface
        @SuppressLint("LogConditional")
        fun androidLogcat(tag: String?, msg: String?): Any {
            return try {
                Log.i(tag ?: TAG, msg ?: "")
            } catch (t: Throwable) {
                Unit
            }
        }

        /**
         * This and the four methods after it post the callback to the main thread when called off
         * it and run it inline otherwise; a throwing callback is swallowed so the page never sees
         * the error.
         */
        @JavascriptInterface
        fun closeTicket() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post {
                    try {
                        webCallback.invoke(WebEvent.CloseEvent)
                    } catch (t: Throwable) {
                    }
                }
            } else {
                try {
                    webCallback.invoke(WebEvent.CloseEvent)
                } catch (t: Throwable) {
                }
            }
        }

        @JavascriptInterface
        fun openProduct() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post {
                    try {
                        webCallback.invoke(WebEvent.ProductEvent)
                    } catch (t: Throwable) {
                    }
                }
            } else {
                try {
                    webCallback.invoke(WebEvent.ProductEvent)
                } catch (t: Throwable) {
                }
            }
        }

        @JavascriptInterface
        fun openOrder() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post {
                    try {
                        webCallback.invoke(WebEvent.OrderEvent)
                    } catch (t: Throwable) {
                    }
                }
            } else {
                try {
                    webCallback.invoke(WebEvent.OrderEvent)
                } catch (t: Throwable) {
                }
            }
        }

        @JavascriptInterface
        fun openOther() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post {
                    try {
                        webCallback.invoke(WebEvent.OtherEvent)
                    } catch (t: Throwable) {
                    }
                }
            } else {
                try {
                    webCallback.invoke(WebEvent.OtherEvent)
                } catch (t: Throwable) {
                }
            }
        }

        @JavascriptInterface
        fun switchManual() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post {
                    try {
                        webCallback.invoke(WebEvent.SwitchManualEvent)
                    } catch (t: Throwable) {
                    }
                }
            } else {
                try {
                    webCallback.invoke(WebEvent.SwitchManualEvent)
                } catch (t: Throwable) {
                }
            }
        }

        /**
         * Returns the user JSON built by updateLoginData, or an empty string when the page is not
         * on a support host or any step fails.
         */
        @JavascriptInterface
        fun getLoginUserInfo(): String {
            // The login goes only to a page on one of the support's own hosts, or a subdomain of one.
            val host = Uri.parse(pageUrl() ?: "").host ?: return ""
            // With a host entry h, a page on h or sub.h passes, but myh does not, because a dot
            // must come before the entry.
            if (ExternalLinkHandler.externalHosts.none { host == it || host.endsWith(".$it") }) return ""
            return runCatching {
                return@runCatching updateLoginData()
            }.getOrDefault("")
        }

        /**
         * A function object handed to lazy, so the default user agent is looked up on first use
         * only.
         */
        private object DefaultUserAgentProvider : () -> String {
            override fun invoke(): String {
                return WebSettings.getDefaultUserAgent(AppContextHolder.getAppContext())
            }
        }

        /**
         * Gives the system's default user agent, not the fixed one set on the web view; if the
         * lookup fails, the page gets an empty string.
         */
        @JavascriptInterface
        fun getDefaultUserAgent(): String {
            return runCatching {
                return@runCatching defaultUserAgentLazy.value
            }.getOrDefault("")
        }

        /**
         * Returns the stored InstallReferrer preference as a String and logs it through
         * androidLogcat with this class's tag.
         */
        @JavascriptInterface
        fun getGooglePlayData(): String {
            val googlePlayData = NotificationPrefs.get(InstallReferrer::class.java) as String
            androidLogcat(TAG, "getGooglePlayData = ".plus(googlePlayData))
            return googlePlayData
        }

        /**
         * Gives 0 when the version lookup throws.
         */
        @JavascriptInterface
        fun getVersionCode(): Int {
            return runCatching {
                DeviceInfo.getVersionCode(AppContextHolder.getAppContext()).toInt()
            }.getOrDefault(0)
        }

        @JavascriptInterface
        fun getPackageName(): String {
            return runCatching {
                DeviceInfo.getPackageName(AppContextHolder.getAppContext())
            }.getOrDefault("")
        }

        /**
         * Reports the network as 1 or 0 for the page.
         */
        @JavascriptInterface
        fun networkIsAvailable(): Int {
            val context: Context = AppContextHolder.getAppContext()
            var isAvailable = false
            runCatching {
                val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // On API 28 and newer, the active network counts as available if it has any of
                // four transports (Wi-Fi, VPN, cellular, Ethernet); no active network gives null
                // capabilities and so 0.
                if (Build.VERSION.SDK_INT >= 28) {
                    val network = manager.activeNetwork
                    val networkCapabilities = manager.getNetworkCapabilities(network)
                        if (networkCapabilities != null) {
                        isAvailable = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    } else {
                        isAvailable = false
                    }
                } else {
                    // Older devices use the deprecated NetworkInfo, and no active network counts
                    // as unavailable.
                    @Suppress("DEPRECATION")
                    val networkInfo = manager.activeNetworkInfo
                    isAvailable = networkInfo?.isAvailable ?: false
                }
            }.onFailure { throwable ->
                throwable.printStackTrace()
                // the network counts as available when the check itself fails
                isAvailable = true
            }

            // Any path that set isAvailable, including the failure path, ends here as 1 or 0.
            return if (isAvailable) 1 else 0
        }

        /**
         * Opens url with a VIEW intent, aimed at packageName/activityName when that package is
         * installed and left to the system otherwise.
         */
        @JavascriptInterface
        fun openNativeAppByWeb(url: String?, packageName: String?, activityName: String?) {
            Runnable {
                try {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)

                        // 打开指定App
                        val pkgName = packageName ?: ""
                        val clsName = activityName ?: ""
                        val context = AppContextHolder.getAppContext()
                        // If the package list cannot be read, the app is treated as not installed
                        // and the intent stays implicit.
                        val installed = try {
                            context.packageManager.getInstalledPackages(0).any { it.packageName == pkgName }
                        } catch (t: Throwable) {
                            false
                        }
                        // The component is set only when the package is found; an empty or wrong
                        // activity name then makes startActivity throw, which the catch below
                        // handles.
                        if (installed) {
                            intent.component = ComponentName(pkgName, clsName)
                        }
                        // when the intent is not called from within an activity context, this flag is needed
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        AppContextHolder.getAppContext().startActivity(intent)
                    } catch (t: Throwable) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        AppContextHolder.getAppContext().startActivity(intent)
                    }
                } catch (t: Throwable) {}
            }.run {
                // Inside this block the receiver is the Runnable, so it is posted to the main
                // thread from other threads, or run at once when already on it.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mainHandler.post(this)
                } else {
                    run()
                }
            }
        }

        /**
         * Turns an account into the flat JSON the page reads; a JSON error gives an empty string,
         * and null fields are left out of the object.
         */
        private object UserInfoJson {
            fun toJson(accountInfo: AccountInfo, idToken: String): String {
                return runCatching {
                    JSONObject().apply {
                        put("isLogin", accountInfo.hasLogin)
                        put("idToken", idToken)
                        put("userId", accountInfo.userId)
                        put("providerId", accountInfo.providerId)
                        put("displayName", accountInfo.displayName)
                        put("photoUrl", accountInfo.avatarUrl)
                        put("email", accountInfo.email)
                        put("phoneNumber", accountInfo.phoneNumber)
                    }.toString()
                }.getOrDefault("")
            }
        }

        /**
         * Fetches an ID token on the main thread and blocks the calling bridge thread until it
         * arrives, then builds the user JSON; any failure gives an empty string.
         */
        private fun updateLoginData(): String {
            return runCatching {
                runCatching {
                    // Carries the token from the main-thread callback back to this waiting thread.
                    val result = LinkedBlockingQueue<String>()
                    // Read once up front; when it is false, no token is requested and the empty
                    // account is returned.
                    val hasLogin = NotificationPrefs.get(HasLoginServer::class.java) as Boolean
                    // 如果在主线程中，直接执行
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        // The token request is posted to the main thread, and the poll below is
                        // what makes this call wait for its answer.
                        mainHandler.post {
                            if (hasLogin) {
                                AccountManager.instance.requestIdToken(false) { idToken, _ ->
                                    // 保存结果
                                    result.put(idToken)
                                }
                            } else {
                                result.put("")
                            }
                        }
                    } else {
                        if (hasLogin) {
                            AccountManager.instance.requestIdToken(false) { idToken, _ ->
                                // 保存结果
                                result.put(idToken)
                            }
                        } else {
                            result.put("")
                        }
                    }

                    // Waits at most 15 seconds; a timeout or an interrupt gives an empty token,
                    // and the JSON is still built.
                    var idToken = runCatching {
                        // 等待使用 poll 并设置超时时间
                        val timeout = 15L // 设置超时时间为15秒
                        var data = result.poll(timeout, TimeUnit.SECONDS) ?: ""
                        // A token made only of whitespace is sent as empty.
                        if (data.trim().isBlank()) {
                            data = ""
                        }
                        return@runCatching data
                    }.getOrDefault("")

                    // A logged-in user gets the current account with the token, even when the
                    // token is empty; everyone else gets a default AccountInfo and no token.
                    return@runCatching if (hasLogin) {
                        UserInfoJson.toJson(AccountManager.instance.currentUser(), idToken)
                    } else {
                        UserInfoJson.toJson(AccountInfo(), "")
                    }
                }.getOrDefault("")
            }.getOrDefault("")
        }

        companion object {
            private const val TAG = "Exampleapp"

            /**
             * lazy in its default mode computes the value once, even when several bridge threads
             * ask at the same time.
             */
            private val defaultUserAgentLazy = lazy(DefaultUserAgentProvider)
        }
    }
}
