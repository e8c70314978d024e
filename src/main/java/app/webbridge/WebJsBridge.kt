/*
 * Exposes native functions to JavaScript in a WebView through @JavascriptInterface methods:
 * analytics events, navigation, clipboard, saving and sharing media, support tickets and login
 * token retrieval. Most methods either post an event tagged with mKey on EventBus, so the hosting
 * page can match it to this bridge instance, or navigate through RouteNavigator. Methods that
 * touch UI or Activities check whether they run on the main looper. If not, they re-post
 * themselves or a nested Runnable task to mainHandler, and each task mirrors the inline branch.
 * Save and share calls use two timestamps that drop repeats within one second. The companion's
 * mSendGetLoginUserInfo flag, shared by all instances, limits how often the token fetch is
 * reported.
 */
package app.webbridge

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.StatFs
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast
import app.download.EventBus
import app.download.NetworkInfoProvider
import appcontext.AppContextHolder
import app.solraren.ActivityTracker
import app.solraren.DeviceInfo
import app.solraren.mainHandler
import app.event.CallbackJsGooglePlayInstallReferrerEvent
import app.event.StartLogoutEvent
import app.event2.NormalWebEvent
import app.event2.SaveImageListEvent
import app.event2.SaveSingleEncodingImageEvent
import app.event2.SaveSingleImageEvent
import app.event2.ShareImageWebEvent
import app.event2.ShareSelectEvent
import app.event2.ShareVideoWebEvent
import app.event2.VolumeReceiverEvent
import app.network2.HeaderInterceptor
import app.resources3.ShopCache
import app.review.ReviewManager
import prefs.NotificationPrefs as NormalSmp
import app.statistics.StatisticsReporter
import app.support.ZendeskSupportManager
import popup.PopupDialog
import account.auth.AccountInfo
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.GlideEngine
import com.luck.picture.lib.style.PictureSelectorUIStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.zaldero.sharedpref.InstallReferrer
import com.fenreto.feature.common.sharedpref.HasLoginServer
import com.fenreto.feature.common.sharedpref.OnlyOnceEventListSharePref
import com.fenreto.feature.common.sharedpref.OpModeSharePref
import com.fenreto.feature.common.sharedpref.ShareWithLink
import com.fenreto.feature.support.request_list.RequestListActivityCustom
import com.fenreto.feature.support.support.SupportActivity
import com.fenreto.feature.webview.web.MainWebViewActivity
import com.fenreto.feature.webview.web.WebViewActivity
import com.fenreto.lib.account.AccountManager
import com.squareup.moshi.Moshi
import faq.config.RemoteConfigHelper
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import nav.routes.RouteNavigator
import org.json.JSONObject
import zendesk.support.Support
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.fenreto.feature.common.sharedpref.ZendeskTicketDataCacheSharePref
import app.solraren.executeNetwork
import app.solraren.getMainHandler
import app.event.DismissLoadingActivityEvent
import app.event.RefreshRealPicListEvent
import prefs.NotificationPrefs
import com.zendesk.service.ErrorResponse as a_2
import com.zendesk.service.ZendeskCallback as d_2
import zendesk.support.Request
import kotlin.jvm.internal.Ref

/**
 * JS桥接类，提供JavaScript交互功能
 */
class WebJsBridge constructor(activity: WeakReference<Activity>) {

    /**
     * Time in milliseconds of the last accepted save request, shared by saveImageListToGallery,
     * saveEncodingImageToGallery and saveToGallery. A save arriving less than 1000 ms after it is
     * dropped without any reply. Example: if one is accepted at 20_000, a call at 20_700 is
     * ignored and one at 21_000 goes through. It is only read and written inside the main-thread
     * branches, so the check and the update do not interleave.
     */
    private var mLastSaveTime: Long = 0L
    /**
     * Same one-second gate as mLastSaveTime, but for downloadVideo, saveAndPuzzleAndShareNew and
     * shareImageOrVideo, so a save does not block a share that follows right after, and the other
     * way round.
     */
    private var mLastShareTime: Long = 0L
    /**
     * Held weakly so the bridge, which the WebView keeps alive, does not keep a finished Activity
     * alive; getCurrentVolume and openAlbum fall back or stop when get() returns null.
     */
    private val activity: WeakReference<Activity> = activity

    // 基于UUID生成随机不重复的key，去掉中划线
    internal val mKey = UUID.randomUUID().toString().replace("-", "")


    /**
     * Reports place_order with the revenue fields the page passes. The once-only marker lives in
     * the same preference that sendPlaceOrderEvent checks, so whichever of the two methods runs
     * first claims the first order.
     */
    @JavascriptInterface
    fun sendPlaceOrderEventWithRevenue(parametersJsonString: String?, eventValue: String?, transactionId: String?, currency: String?) {
        // Null when the page sends no JSON, invalid JSON or an empty object; the reporters then
        // receive a null Bundle.
        val parameters = parametersJsonString.getBundleFromJsonString()

        // place_order/r4uqtp 事件埋点，事件值、订单 Id、货币单位使用传入的参数
        // 当用户第一次触发生单(place)行为时，额外上报 first_place_order/bzi2uw
        val smp = NormalSmp
        // OnlyOnceEventListSharePref holds one string to which each once-only marker is appended
        // with no separator, and a marker counts as seen when it occurs anywhere in it. Example:
        // after a first order and a first share the value is "first_place_orderfirst_share_app",
        // and both contains checks succeed.
        val onceEvents = smp.read<String>(OnlyOnceEventListSharePref::class.java)
        if (!onceEvents.contains("first_place_order", false)) {
            // 第一次触发place_order
            smp.write(OnlyOnceEventListSharePref::class.java, "${onceEvents}first_place_order")
            StatisticsReporter.logFirebaseEvent("first_place_order", parameters)
            StatisticsReporter.trackFacebookEvent("first_place_order", parameters)
            StatisticsReporter.trackAdjustEvent("bzi2uw", parameters, false, eventValue, transactionId, currency)
        }
        // Runs on every call, the first included, so a first order yields both first_place_order
        // and place_order.
        StatisticsReporter.logFirebaseEvent("place_order", parameters)
        StatisticsReporter.trackFacebookEvent("place_order", parameters)
        StatisticsReporter.trackAdjustEvent("r4uqtp", parameters, false, eventValue, transactionId, currency)
    }

    @JavascriptInterface
    fun sendPlaceOrderEvent(parametersJsonString: String?) {
        // Same flow as sendPlaceOrderEventWithRevenue, except that the Adjust calls get a fixed
        // value and currency instead of values from the page.
        val parameters = parametersJsonString.getBundleFromJsonString()

        // place_order/r4uqtp 事件埋点，事件值固定为 0.1，货币单位 EUR
        // 当用户第一次触发生单(place)行为时，额外上报 first_place_order/bzi2uw
        val smp = NormalSmp
        val onceEvents = smp.read<String>(OnlyOnceEventListSharePref::class.java)
        if (!onceEvents.contains("first_place_order", false)) {
            // 第一次触发place_order
            smp.write(OnlyOnceEventListSharePref::class.java, "${onceEvents}first_place_order")
            StatisticsReporter.logFirebaseEvent("first_place_order", parameters)
            StatisticsReporter.trackFacebookEvent("first_place_order", parameters)
            // The transaction id is the current time in milliseconds as a string. It is computed
            // again for the place_order call below, so on a first order the two Adjust events may
            // carry ids a millisecond or more apart.
            StatisticsReporter.trackAdjustEvent("bzi2uw", parameters, false, "0.1", System.currentTimeMillis().toString(), "EUR")
        }
        StatisticsReporter.logFirebaseEvent("place_order", parameters)
        StatisticsReporter.trackFacebookEvent("place_order", parameters)
        StatisticsReporter.trackAdjustEvent("r4uqtp", parameters, false, "0.1", System.currentTimeMillis().toString(), "EUR")
    }

    /**
     * Same once-only pattern as the order events, keyed by the first_share_app marker in the same
     * preference string, with no revenue fields on the Adjust calls.
     */
    @JavascriptInterface
    fun sendShareEvent(parametersJsonString: String?) {
        val parameters = parametersJsonString.getBundleFromJsonString()

        // share_app/f2izev 事件埋点
        // 当用户第一次触发分享APP(share_app)行为，额外上报 first_share_app/y29tqa
        val smp = NormalSmp
        val onceEvents = smp.read<String>(OnlyOnceEventListSharePref::class.java)
        if (!onceEvents.contains("first_share_app", false)) {
            // 第一次触发
            smp.write(OnlyOnceEventListSharePref::class.java, "${onceEvents}first_share_app")
            StatisticsReporter.logFirebaseEvent("first_share_app", parameters)
            StatisticsReporter.trackFacebookEvent("first_share_app", parameters)
            StatisticsReporter.trackAdjustEvent("y29tqa", parameters, false, null, null, null)
        }
        StatisticsReporter.logFirebaseEvent("share_app", parameters)
        StatisticsReporter.trackFacebookEvent("share_app", parameters)
        StatisticsReporter.trackAdjustEvent("f2izev", parameters, false, null, null, null)
    }

    /**
     * The page supplies the Adjust event key directly. A null key reports nothing, while null or
     * invalid parameters still report, with a null Bundle. The flag argument is false here and
     * true in sendAllEvent.
     */
    @JavascriptInterface
    fun sendAdjustEvent(eventKey: String?, parametersJsonString: String?) {
        if (eventKey == null) return
        val parameters = parametersJsonString.getBundleFromJsonString()
        StatisticsReporter.trackAdjustEvent(eventKey, parameters, false, null, null, null)
    }

    /**
     * A null name reports nothing; parameters go through getBundleFromJsonString like in every
     * other event method.
     */
    @JavascriptInterface
    fun sendFacebookEvent(eventName: String?, parametersJsonString: String?) {
        if (eventName == null) return
        val parameters = parametersJsonString.getBundleFromJsonString()
        StatisticsReporter.trackFacebookEvent(eventName, parameters)
    }

    /**
     * Sends one name to all three reporters. Unlike sendAdjustEvent, the Adjust call receives the
     * event name itself and the flag set to true.
     */
    @JavascriptInterface
    fun sendAllEvent(eventName: String?, parametersJsonString: String?) {
        if (eventName == null) return
        val parameters = parametersJsonString.getBundleFromJsonString()
        StatisticsReporter.logFirebaseEvent(eventName, parameters)
        StatisticsReporter.trackFacebookEvent(eventName, parameters)
        StatisticsReporter.trackAdjustEvent(eventName, parameters, true, null, null, null)
    }

    /**
     * Firebase-only counterpart of sendAllEvent, with the same null-name guard.
     */
    @JavascriptInterface
    fun sendFirebaseEvent(eventName: String?, parametersJsonString: String?) {
        if (eventName == null) return
        val parameters = parametersJsonString.getBundleFromJsonString()
        StatisticsReporter.logFirebaseEvent(eventName, parameters)
    }

    /**
     * Turns a flat JSON object into a Bundle of strings: every top-level key is stored with
     * optString, so numbers, booleans and nested objects arrive as their text form. Example:
     * {"price":9.5,"ok":true} gives price="9.5" and ok="true". Null input, malformed JSON (any
     * throwable is swallowed) and an object with no keys all return null rather than an empty
     * Bundle.
     */
    private fun String?.getBundleFromJsonString(): Bundle? {
        if (this == null) return null
        try {
            val jsonObject = JSONObject(this)
            return Bundle().apply {
                jsonObject.keys().forEach { key ->
                    val value = jsonObject.optString(key)
                    putString(key, value)
                }
            }.let {
                // Maps the empty Bundle produced by "{}" to null, so callers see one value for
                // having no parameters.
                if (it.isEmpty) null else it
            }
        } catch (e: Throwable) {
        }
        return null
    }

    /**
     * Registers the JS function to call back with the install referrer. If a referrer is already
     * stored, an event carrying the function name is posted at once; otherwise the name is kept in
     * ShopCache.shopCacheDir for a later delivery.
     */
    @JavascriptInterface
    fun setGooglePlayReferrerCallback(jsFunctionName: String?) {
        // A null or blank name empties ShopCache.shopCacheDir, dropping any name stored by an
        // earlier call.
        if (jsFunctionName.isNullOrBlank()) {
            ShopCache.shopCacheDir = ""
            return
        }

        // 已拿到安装来源时直接回调，否则先缓存回调函数名
        if (NormalSmp.read<String>(InstallReferrer::class.java).isNotBlank()) {
            // The event carries only the function name, not the referrer text.
            EventBus.post(
                CallbackJsGooglePlayInstallReferrerEvent::class.java,
                CallbackJsGooglePlayInstallReferrerEvent(jsFunctionName)
            )
            // Returning here means a name is either delivered now or stored, never both.
            return
        }
        ShopCache.shopCacheDir = jsFunctionName
    }

    /**
     * Both JS function names travel in one LifecycleCallback event; mKey lets the receiver tell
     * which bridge instance, and so which page, registered them.
     */
    @JavascriptInterface
    fun setStartStop(startJsFunction: String?, stopJsFunction: String?) {
        EventBus.post(NormalWebEvent::class.java, NormalWebEvent(mKey, NormalWebEvent.EventType.LifecycleCallback, startJsFunction, stopJsFunction))
    }

    @JavascriptInterface
    fun getGooglePlayData(): String {
        // Returned as stored. A blank value is what setGooglePlayReferrerCallback treats as having
        // no referrer yet. It is also written to logcat through androidLogcat under the Storefront
        // tag.
        val installReferrer = NormalSmp.read<String>(InstallReferrer::class.java)
        androidLogcat("Storefront", "getGooglePlayData = $installReferrer")
        return installReferrer
    }


    /**
     * Joins the message pieces with no separator and percent-encodes them with Uri.encode. It then
     * opens a chat URL for targetPhoneNumber, inserted as given, through openNativeAppByWeb with
     * no package or class, so only the plain VIEW intent path and its analytics apply. Example:
     * ["Hi ", "there"] becomes text=Hi%20there; a null array gives an empty text.
     */
    @JavascriptInterface
    fun openWhatsappAndSendMessage(targetPhoneNumber: String?, messageArray: Array<String?>?, parametersArray: Array<String?>?) {
        // JavaScript interface methods run on a WebView background thread rather than the main
        // thread, so the call is moved to mainHandler; openNativeAppByWeb makes the same check
        // itself.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post {
                openNativeAppByWeb("https://wa.me/$targetPhoneNumber?text=${Uri.encode(messageArray?.joinToString("") ?: "")}", null, null)
            }
        } else {
            openNativeAppByWeb("https://wa.me/$targetPhoneNumber?text=${Uri.encode(messageArray?.joinToString("") ?: "")}", null, null)
        }
    }

    // 打开原生 youtube 播放页并上报点击事件
    @JavascriptInterface
    fun openYoutubeVideo(youtubeId: String?, coverImage: String?, type: String?) {
        // Opens the native player route first and then logs video_click_app. A null type is logged
        // as an empty string, while a null id is put into the Bundle as null.
        RouteNavigator.buildPostcard("/youtube/youtube")
            .withString("youtubeId", youtubeId)
            .withString("coverImage", coverImage)
            .withString("type", type)
            .navigation()
        val bundle = Bundle().apply {
            putString("type", type ?: "")
            putString("video_id", youtubeId)
        }
        StatisticsReporter.logFirebaseEvent("video_click_app", bundle)
    }

    // 检测网络情况
    @JavascriptInterface
    fun getNetworkType(): String {
        // Returns the enum constant name from NetworkInfoProvider, so the JS side must compare
        // against those names.
        return NetworkInfoProvider.currentNetwork().name
    }

    // 网络可用返回 1，不可用返回 0
    @JavascriptInterface
    fun networkIsAvailable(): Int {
        // Returns 1 for usable and 0 for not. available starts at 1 and is only lowered at the end
        // of the try, so any exception thrown before that point makes the method return 1.
        val appContext = AppContextHolder.appContext()
        var available = 1
        try {
            val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // On Android P and later, the active network counts as usable when it has a Wi-Fi,
            // VPN, cellular or Ethernet transport. Any other transport, or null capabilities,
            // falls through to 0. The check looks at transport only, not at whether the network
            // actually reaches the internet.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val networkCapabilities = manager.getNetworkCapabilities(manager.activeNetwork)
                if (networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                ) {
                    return available
                }
            } else {
                // Older releases use the NetworkInfo API: no active network falls through to 0,
                // otherwise isAvailable decides.
                val activeNetworkInfo = manager.activeNetworkInfo
                if (activeNetworkInfo != null) {
                    return if (activeNetworkInfo.isAvailable) 1 else 0
                }
            }
            available = 0
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return available
    }

    @JavascriptInterface
    fun getDefaultUserAgent(): String {
        // Any failure reading ReviewManager.defaultUserAgent yields an empty string, so the page
        // cannot tell a failure from an empty agent.
        return try {
            ReviewManager.defaultUserAgent.value
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * Returns a JSON object holding only the requested keys that exist in the remote config's full
     * value map, each as a string. Null or blank keys are dropped, and keys missing from the
     * config are left out rather than set to null. Example: keys ["a", "", "z"] with config a=1,
     * b=2 give {"a":"1"}; a null array gives "{}".
     */
    @JavascriptInterface
    fun getFirebaseRemoteConfig(keys: Array<String?>?): String {
        val configValues = RemoteConfigHelper.remoteConfig.all
        val jsonObject = JSONObject()
        val validKeys = mutableListOf<String>()
        keys?.forEach { key ->
            if (!key.isNullOrBlank()) {
                validKeys.add(key)
            }
        }
        for ((key, value) in configValues) {
            if (key !in validKeys) continue
            // A value whose string conversion or insertion throws is skipped on its own; the other
            // keys are still returned.
            try {
                jsonObject.put(key, value.asString())
            } catch (e: Throwable) {
            }
        }
        return jsonObject.toString()
    }

    @JavascriptInterface
    @SuppressLint("LogConditional")
    fun androidLogcat(tag: String?, s: String?): Any {
        // Log.i returns the number of bytes written, which the page receives; if logging throws,
        // Unit is returned instead. A null tag becomes Storefront and a null message an empty
        // string.
        return try {
            Log.i(tag ?: "Storefront", s ?: "")
        } catch (e: Throwable) {
            Unit
        }
    }

    @JavascriptInterface
    fun getHttpHeaders(): String {
        return try {
            // Serialises HeaderInterceptor.defaultHeaders with Moshi's raw Map adapter. Any
            // failure returns an empty string, which the page has to tell apart from "{}".
            Moshi.Builder().build().adapter(Map::class.java).toJson(HeaderInterceptor.defaultHeaders)
        } catch (e: Throwable) {
            ""
        }
    }

    @JavascriptInterface
    fun setVerticalScrollbar(callback: String?) {
        // The scrollbar setters only forward the JS callback name tagged with mKey; whoever
        // handles NormalWebEvent applies it.
        EventBus.post(NormalWebEvent::class.java, NormalWebEvent(mKey, NormalWebEvent.EventType.VerticalScrollBar, callback))
    }

    @JavascriptInterface
    fun setHorizontalScrollbar(callback: String?) {
        EventBus.post(NormalWebEvent::class.java, NormalWebEvent(mKey, NormalWebEvent.EventType.HorizontalScrollBar, callback))
    }


    @JavascriptInterface
    fun startLoginByGoogle(callback: String?) {
        // Only posts a Login event with the callback name; the login result is delivered by the
        // event's receiver, not returned here.
        EventBus.post(NormalWebEvent::class.java, NormalWebEvent(mKey, NormalWebEvent.EventType.Login, callback))
    }

    @JavascriptInterface
    fun setForeBackground(foregroundCallback: String?, backgroundCallback: String?) {
        // Both callback names go in one AppStateCallback event, in the order foreground then
        // background.
        EventBus.post(NormalWebEvent::class.java, NormalWebEvent(mKey, NormalWebEvent.EventType.AppStateCallback, foregroundCallback, backgroundCallback))
    }


    @JavascriptInterface
    fun openGooglePlayRate(callback: String?) {
        EventBus.post(NormalWebEvent::class.java, NormalWebEvent(mKey, NormalWebEvent.EventType.Review, callback))
    }

    @JavascriptInterface
    fun closeWebWindow() {
        // Closing is left to the receiver of the Finish event; nothing here touches the Activity.
        EventBus.post(NormalWebEvent::class.java, NormalWebEvent(mKey, NormalWebEvent.EventType.Finish))
    }

    // 回到主 web 窗口
    @JavascriptInterface
    fun backToMainWindow(destroy: String?, url: String?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-posts the same call, so the second run takes the else branch on the main thread.
            mainHandler.post { backToMainWindow(destroy, url) }
        } else {
            // String.toBoolean is true only for "true" in any letter case; anything else,
            // including null, means false.
            val isDestroy = if (destroy != null) {
                try {
                    destroy.toBoolean()
                } catch (e: Throwable) {
                    false
                }
            } else {
                false
            }
            // 需要销毁时必须带上 url
            if (!isDestroy || (url ?: "").isNotEmpty()) {
                // Navigates to the main web route unless a destroy was asked for without a URL.
                // Example: destroy "true" with url null does nothing, while destroy "false" with
                // url null still navigates, with a null web_url. Routing errors are swallowed.
                try {
                    RouteNavigator.buildPostcard("/web/main")
                        .withBoolean("destroy", isDestroy)
                        .withString("web_url", url)
                        .navigation()
                } catch (e: Throwable) {
                }
            }
        }
    }

    // 打开新窗口h5
    @JavascriptInterface
    fun openNewWebWindow(url: String?) {
        // Forwards the URL unchanged; a null URL is posted as is.
        EventBus.post(NormalWebEvent::class.java, NormalWebEvent(mKey, NormalWebEvent.EventType.OpenNewWeb, url))
    }


    // 打开原生app
    @JavascriptInterface
    fun openNativeAppByWeb(uriStr: String?, packageName: String?, clazzName: String?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread the whole attempt runs in OpenNativeAppTask, which follows the
            // same two steps and logs the same results.
            mainHandler.post(OpenNativeAppTask(uriStr, packageName, clazzName))
        } else {
            // 打开原生app 分两次：1、uri+packageName+clazzName 2、仅 uri
            try {
                // Uri.parse throws on a null string, so a null uriStr fails both attempts and logs
                // fail_1 and then fail_2.
                val uri = Uri.parse(uriStr)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = uri
                // Null package or class names become empty strings, which match no installed
                // package, so the component step is skipped.
                val targetPackage = if (packageName == null) "" else packageName
                val targetClass = if (clazzName == null) "" else clazzName
                val pkgExists = try {
                    // The installed-package list is subject to Android 11 package visibility, so a
                    // package the app cannot see counts as absent and the intent stays implicit. A
                    // failure while listing also counts as absent.
                    AppContextHolder.appContext().packageManager.getInstalledPackages(0).any { it.packageName == targetPackage }
                } catch (e: Throwable) {
                    false
                }
                // When the package is present, a class that is unknown or not exported throws
                // SecurityException, since isExportedActivity returns false for both. That jumps
                // to the catch and the URI-only retry, so an explicit component is only used when
                // it can be started.
                if (pkgExists) {
                    // 只有当包存在时才指定组件，且组件必须对外可见
                    val component = ComponentName(targetPackage, targetClass)
                    if (!isExportedActivity(component)) {
                        throw SecurityException("Activity not exported: ${component.flattenToShortString()}")
                    }
                    intent.component = component
                }
                // 从非 Activity 上下文启动 Activity，需要添加新任务标记
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // startActivity throws, for example ActivityNotFoundException, when no app handles
                // the intent, which also leads to the retry.
                AppContextHolder.appContext().startActivity(intent)
                // Successful first attempts are logged as result ok. Missing inputs are replaced
                // by "no url", "no package name" and "no clazz name" placeholders, so every key is
                // present.
                val a = Bundle().apply {
                    putString("result", "ok")
                    putString("rlt_msg", "ok")
                    putString("url", uriStr ?: "no url")
                    putString("package_name", packageName ?: "no package name")
                    putString("clazz_name", clazzName ?: "no clazz name")
                }
                StatisticsReporter.logFirebaseEvent("open_native_app_by_web", a)
            } catch (e: Throwable) {
                // The first failure is logged with result fail_1 and the exception class and
                // message joined by an underscore, before the retry starts.
                Bundle().apply {
                    putString("result", "fail_1")
                    putString("rlt_msg", "${e.javaClass.simpleName}_${e.message}")
                    putString("url", uriStr ?: "no url")
                    putString("package_name", packageName ?: "no package name")
                    putString("clazz_name", clazzName ?: "no clazz name")
                }.let {
                    StatisticsReporter.logFirebaseEvent("open_native_app_by_web", it)
                }

                // 失败后再试一次，仅使用 url
                try {
                    // The retry drops the component and relies on the system to find a handler for
                    // the URI alone.
                    val browserIntent = Intent(Intent.ACTION_VIEW)
                    browserIntent.data = Uri.parse(uriStr)
                    // 在非Activity上下文中启动 Activity 需要添加 FLAG_ACTIVITY_NEW_TASK 标记
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    AppContextHolder.appContext().startActivity(browserIntent)
                    val a = Bundle().apply {
                        putString("result", "ok_1")
                        putString("rlt_msg", "ok_1")
                        putString("url", uriStr ?: "no url")
                        putString("package_name", packageName ?: "no package name")
                        putString("clazz_name", clazzName ?: "no clazz name")
                    }
                    StatisticsReporter.logFirebaseEvent("open_native_app_by_web", a)
                } catch (e: Throwable) {
                    Bundle().apply {
                        // A second failure is only logged as fail_2; nothing is reported back to
                        // the page.
                        putString("result", "fail_2")
                        putString("rlt_msg", "${e.javaClass.simpleName}_${e.message}")
                        putString("url", uriStr ?: "no url")
                        putString("package_name", packageName ?: "no package name")
                        putString("clazz_name", clazzName ?: "no clazz name")
                    }.let {
                        StatisticsReporter.logFirebaseEvent("open_native_app_by_web", it)
                    }
                }
            }
        }
    }

    /**
     * getActivityInfo throws when the component does not exist; that and any other failure count
     * as not exported.
     */
    private fun isExportedActivity(component: ComponentName): Boolean {
        return try {
            AppContextHolder.appContext().packageManager.getActivityInfo(component, 0).exported
        } catch (e: Throwable) {
            false
        }
    }

    @JavascriptInterface
    fun goBack() {
        EventBus.post(NormalWebEvent::class.java, NormalWebEvent(mKey, NormalWebEvent.EventType.GoBack))
    }

    // 注册原生返回键监听
    @JavascriptInterface
    fun setNativeBackValid(callback: String?) {
        // Registers the JS function the receiver should call on a native back press.
        EventBus.post(NormalWebEvent::class.java, NormalWebEvent(mKey, NormalWebEvent.EventType.NativeBack, callback))
    }

    // 存入剪切板
    @JavascriptInterface
    fun copyToSystemClipboard(content: String?, needToast: String?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // CopyTextTask repeats the body below on the main thread.
            mainHandler.post(CopyTextTask(content, needToast))
        } else {
            val appContext = AppContextHolder.appContext()
            // Null content is treated as empty, and empty content copies nothing and shows no
            // toast.
            val text = content ?: ""
            val copySuccess = try {
                if (text.isNotEmpty()) {
                    val clipboardManager = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Builds a plain-text clip with a fixed label; setPrimaryClip replaces
                    // whatever the clipboard held.
                    val clip = ClipData.newPlainText("Label", text)
                    clipboardManager.setPrimaryClip(clip)
                    true
                } else {
                    false
                }
            } catch (e: Throwable) {
                false
            }
            // The toast needs a successful copy and needToast equal to "true" in any letter case.
            if (copySuccess && needToast?.toBoolean() == true) {
                showToast(R.string.web_copy_success)
            }
        }
    }

    @JavascriptInterface
    fun getPackageName(): String {
        return try {
            // An empty string is returned when the package name cannot be read.
            DeviceInfo.getPackageName(AppContextHolder.appContext())
        } catch (e: Throwable) {
            return ""
        }
    }

    @JavascriptInterface
    fun getVersionCode(): Int {
        return try {
            // The version code is narrowed with toInt(); 0 is returned on failure.
            DeviceInfo.getVersionCode(AppContextHolder.appContext()).toInt()
        } catch (e: Throwable) {
            return 0
        }
    }

    // 打开zendesk
    @JavascriptInterface
    fun openRealPicSupport(subjectType: String?, productIds: Array<String>?, orderId: String?, email: String?, subjectEnum: String?, contentEnum: String?, picUrl: String?) {
        // Files a support ticket through ZendeskSupportManager.submitComment as a JWT user and
        // attaches picUrl as the content description. Off the main thread, the arguments are
        // passed positionally to OpenTicketTask in the order that task's submitComment call
        // expects, which is why they appear reordered there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(OpenTicketTask(productIds, subjectType, orderId, email, subjectEnum, contentEnum, picUrl))
        } else {
            // A null array becomes an empty list, so submitComment always receives a list.
            val productIdList = productIds?.let { ArrayList(it.asList()) } ?: ArrayList()
            // The callback stores picUrl against the new ticket id and posts a refresh event;
            // orderId is handed to it as the request id.
            ZendeskSupportManager.submitComment(
                isJwt = true,
                subjectType = subjectType,
                productIds = productIdList,
                orderId = orderId,
                email = email,
                subjectEnum = subjectEnum,
                contentEnum = contentEnum,
                isEdit = false,
                isReOpenLastZendesk = false,
                contentDesc = picUrl,
                ticketIdCallback = OpenTicketTask.MyTicketCreateCallBack(otherAttrs = picUrl, requestId = orderId)
            )
        }
    }

    // 注册音量监听
    @JavascriptInterface
    fun volumeChangeRegister(jsVolumeChangeRegister: String? = "") {
        // Forwards the JS function name in a VolumeReceiverEvent tagged with mKey; null becomes an
        // empty string. Off the main thread the post itself is moved to mainHandler, so the event
        // is always posted from there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post {
                EventBus.post(
                    VolumeReceiverEvent::class.java,
                    VolumeReceiverEvent(mKey, jsVolumeChangeRegister.orEmpty())
                )
            }
        } else {
            EventBus.post(
                VolumeReceiverEvent::class.java,
                VolumeReceiverEvent(mKey, jsVolumeChangeRegister.orEmpty())
            )
        }
    }

    // 获取当前音量
    @JavascriptInterface
    fun getCurrentVolume(): String {
        // Returns the current music stream index as a string: a step between 0 and the stream
        // maximum, not a percentage. It returns "0" when the Activity is gone or the service is
        // unavailable.
        val audioManager = activity.get()?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        return audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)?.toString() ?: "0"
    }

    @JavascriptInterface
    fun loadLoginUserInfo(json: String?): Unit? {
        // A null JSON posts nothing and returns null; otherwise the text goes unchanged in a
        // GetIdToken event.
        if (json == null) return null
        EventBus.post(NormalWebEvent::class.java, NormalWebEvent(mKey, NormalWebEvent.EventType.GetIdToken, json))
        return Unit
    }

    /**
     * Logs js_get_user_info at most once per successful token. A non-blank token is skipped while
     * mSendGetLoginUserInfo is false, and every report sets the flag to whether the token was
     * blank. Example: a success is logged and clears the flag, a second success is skipped, a
     * failure is logged and sets it, and the next success is logged again. Logout also sets it.
     */
    private fun sendGetLoginUserInfoEvent(customToken: String, startTime: Long, errorMsg: String) {
        // Here and in ReportUserInfoTask the companion flag is read and changed on the main thread
        // only.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(ReportUserInfoTask(customToken, startTime, errorMsg))
        } else {
            // 拿到 token 后只上报一次，logout 后或未拿到 token 时可再次上报
            val stillLogin = !customToken.isBlank()
            if (!mSendGetLoginUserInfo && stillLogin) {
                return
            }
            mSendGetLoginUserInfo = !stillLogin

            val endTime = System.currentTimeMillis()
            // Duration runs from the start of getLoginUserInfo until this report, including any
            // wait on the queue.
            val mTotalTime = endTime - startTime
            val bundle = Bundle().apply {
                if (stillLogin) {
                    // token 按 95 个字符一段拆分，最多 15 段
                    var startIndex = 0
                    // A 200-character token yields custom_token_0 with characters 0–94,
                    // custom_token_1 with 95–189 and custom_token_2 with the last 10. At most 15
                    // pieces, 1,425 characters, are logged and any tail is dropped. A length that
                    // is an exact multiple of 95 below 1,425 adds one empty piece, since the loop
                    // only stops once fewer than 95 characters remain.
                    val sb = StringBuilder(customToken)
                    do {
                        if (sb.length < 95) {
                            putString("custom_token_$startIndex", sb.toString())
                            break
                        }
                        putString("custom_token_$startIndex", sb.substring(0, 95))
                        sb.delete(0, 95)
                    } while (++startIndex < 15)
                }
                putBoolean("result", stillLogin)
                putLong("startTime", startTime)
                putLong("duration", mTotalTime)
                putString("errorMsg", errorMsg)
            }
            StatisticsReporter.logFirebaseEvent("js_get_user_info", bundle)
        }
    }

    /**
     * Blocks the calling thread until the ID token arrives or 15 seconds pass, reports the
     * outcome, then returns the user as JSON. Whether a user is logged in comes from the
     * HasLoginServer preference: a logged-in user gets the current account with the token, others
     * an empty AccountInfo with an empty token. If anything throws outside the token wait, a
     * local_error report is sent and an empty string is returned.
     */
    @JavascriptInterface
    fun getLoginUserInfo(): String {
        var userInfo = ""
        val startTime = System.currentTimeMillis()
        var errorMsg = "ok"
        try {
            // The queue is a one-slot handoff: the token callback, which may run on another
            // thread, puts exactly one value, and this thread waits on it.
            val tokenBQ = LinkedBlockingQueue<String>()
            val hasLogin: Boolean = NormalSmp.read(HasLoginServer::class.java)
            // Off the main thread, the token request is started on mainHandler while this thread
            // keeps waiting below; on the main thread it is started directly.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post {
                    if (hasLogin) {
                        AccountManager.requestIdToken(false) { token, error ->
                            if (error != null) {
                                errorMsg = error
                            }
                            // A null token is put as an empty string because LinkedBlockingQueue
                            // rejects null elements.
                            tokenBQ.put(token ?: "")
                        }
                    } else {
                        tokenBQ.put("")
                        errorMsg = "has not login"
                    }
                }
            } else if (hasLogin) {
                AccountManager.requestIdToken(false) { token, error ->
                    if (error != null) {
                        errorMsg = error
                    }
                    tokenBQ.put(token ?: "")
                }
            } else {
                tokenBQ.put("")
                errorMsg = "has not login"
            }
            var customToken: String
            try {
                // poll returns null when nothing arrives within 15 seconds.
                customToken = tokenBQ.poll(15, TimeUnit.SECONDS) ?: ""
                // 无效 token 的情况
                if (customToken.trim().isBlank()) {
                    // 等待达到 15 秒视为超时
                    if (System.currentTimeMillis() - startTime >= 15000) {
                        errorMsg = "time out(15s)"
                    }
                    customToken = ""
                }
            } catch (e: Throwable) {
                errorMsg = "bq poll e ${e.javaClass.simpleName}_${e.message}"
                customToken = ""
            }
            // Reporting happens before the JSON is built, so it also runs when the user is not
            // logged in.
            sendGetLoginUserInfoEvent(customToken, startTime, errorMsg)
            // The login preference, not the token, picks the branch: a logged-in user whose fetch
            // timed out still gets full user JSON with an empty token.
            userInfo = if (hasLogin) {
                with(ReviewManager) { AccountManager.currentUser().userToJson(customToken) }
            } else {
                with(ReviewManager) { AccountInfo().userToJson("") }
            }
        } catch (e: Throwable) {
            // userInfo stays empty in this path, and that empty string is what the page receives.
            sendGetLoginUserInfoEvent("", startTime, "local_error:${e.javaClass.simpleName}_${e.message}")
        }
        return userInfo
    }

    @JavascriptInterface
    fun logout() {
        // Posts the logout request with an empty argument and re-arms mSendGetLoginUserInfo, so
        // the first token after the next login is reported.
        EventBus.post(StartLogoutEvent::class.java, StartLogoutEvent(""))
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(SetUserInfoFlagTask())
        } else {
            mSendGetLoginUserInfo = true
        }
    }

    // 关闭支持相关页面后提交工单
    @JavascriptInterface
    fun openFaqSupport(subjectType: String?, productIds: Array<String>?, orderId: String?, email: String?, subjectEnum: String?, contentEnum: String?, isEdit: String?) {
        // Off the main thread, CloseWebViewsTask does the same work. Its constructor takes the
        // arguments in positional order, so orderId arrives there as requestId, subjectType as
        // comment and isEdit as returnToEva.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(CloseWebViewsTask(orderId, productIds, subjectType, email, subjectEnum, contentEnum, isEdit))
        } else {
            // 关闭支持页面
            ActivityTracker.getActivitiesOf(SupportActivity::class.java).forEach { weakReference ->
                weakReference.get()?.finish()
            }
            // 关闭工单列表页面
            ActivityTracker.getActivitiesOf(RequestListActivityCustom::class.java).forEach { weakReference ->
                weakReference.get()?.finish()
            }
            // Pages are handled in the order ActivityTracker lists them, and the last entry
            // decides the special case.
            val webViewActivities = ActivityTracker.getActivitiesOf(WebViewActivity::class.java)
            // Example with pages [Main, A, B]: when orderId is in requestIdSet, A closes now and B
            // after 8 seconds; otherwise A closes and B stays. MainWebViewActivity is never
            // closed, even when it is the last entry. A null orderId is looked up like any other
            // value.
            if (ZendeskSupportManager.requestIdSet.contains(orderId)) {
                // 最后一个非主页面延迟 8 秒关闭，其余非主页面立即关闭
                webViewActivities.forEachIndexed { index, weakReference ->
                    if (weakReference.get() !is MainWebViewActivity && index == webViewActivities.size - 1) {
                        // The weak reference is read again when the delay ends, so a page that has
                        // already gone is skipped.
                        mainHandler.postDelayed({
                            (weakReference.get() as? WebViewActivity)?.finish()
                        }, 8000)
                    } else if (weakReference.get() !is MainWebViewActivity) {
                        (weakReference.get() as? WebViewActivity)?.finish()
                    }
                }
                // Removing the id means the delayed close applies only once per request id.
                ZendeskSupportManager.requestIdSet.remove(orderId)
            } else {
                // 保留最后一个页面，其余非主页面立即关闭
                webViewActivities.forEachIndexed { index, weakReference ->
                    if (weakReference.get() !is MainWebViewActivity && index != webViewActivities.size - 1) {
                        (weakReference.get() as? WebViewActivity)?.finish()
                    }
                }
            }
            // The comment is submitted after the pages are closed. isEdit counts only when it is
            // exactly "true", which is case-sensitive, unlike the toBoolean checks elsewhere. No
            // description or ticket callback is passed.
            ZendeskSupportManager.submitComment(
                isJwt = true,
                subjectType = subjectType,
                productIds = productIds?.let { ArrayList(it.asList()) } ?: ArrayList(),
                orderId = orderId,
                email = email,
                subjectEnum = subjectEnum,
                contentEnum = contentEnum,
                isEdit = isEdit == "true",
                isReOpenLastZendesk = false,
                contentDesc = null,
                ticketIdCallback = null
            )
        }
    }

    // 有工单时打开工单列表，否则进入支持入口
    @JavascriptInterface
    fun openFaqSupportList(from: String?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // OpenSupportTask does the same on the main thread.
            mainHandler.post(OpenSupportTask(from))
        } else {
            // Identity is set up before the caches are read.
            ZendeskSupportManager.setupJwtIdentity(false)
            // The support and FAQ request caches are merged, with FAQ entries winning on equal
            // keys.
            val requestDataCache = run {
                val temp = HashMap<String, String>()
                temp.putAll(ZendeskSupportManager.getRequestIdCache())
                temp.putAll(ZendeskSupportManager.getFaqRequestIdCache())
                temp
            }.let { requestCache ->
                // 过滤掉 key 为 "within_3_days" 的项
                val temp = LinkedHashMap<String, String>()
                // The within_3_days key is skipped, so caches holding only that key count as
                // having no tickets.
                for ((key, value) in requestCache) {
                    if (key != "within_3_days") {
                        temp[key] = value
                    }
                }
                temp
            }
            // With no cached tickets, a loading page is shown first. It is dismissed by a
            // DismissLoadingActivityEvent 500 ms after the support-type page opens, or by
            // SupportRequestsCallback once the request list arrives.
            if (requestDataCache.isEmpty()) {
                // The text is always empty, so loading_text is never added.
                val text = ""
                // 加入loading 页面承载
                val postcard = RouteNavigator.buildPostcard("/common/loading")
                if (text.isNotEmpty()) {
                    postcard.withString("loading_text", text)
                }
                postcard.navigation()
                val support = Support.INSTANCE
                // A missing provider or request provider means the support SDK is not ready. It is
                // initialised, and the user is sent straight to the support-type choice without
                // listing requests.
                if (support.provider()?.requestProvider() == null) {
                    // zendesk 未初始化
                    ZendeskSupportManager.initZendesk()
                    RouteNavigator.buildPostcard("/support/choose_support_type")
                        .withString("from", from)
                        .withString("sub_from", "chat_button")
                        .withBoolean("open_support_list_first", true)
                        .navigation()
                    mainHandler.postDelayed({ EventBus.post(DismissLoadingActivityEvent::class.java, DismissLoadingActivityEvent(true)) }, 500L)
                } else {
                    support.provider()?.run {
                        requestProvider()?.run {
                            // The fetch is asynchronous; SupportRequestsCallback refreshes the
                            // caches and picks the next page.
                            getAllRequests(SupportRequestsCallback(from))
                        }
                    }
                }
            } else {
                // 跳入工单列表
                RouteNavigator.buildPostcard("/zendesk/request")
                    .withString("from", from)
                    .navigation()
            }
        }
    }

    // 导航到原生的帮助中心
    @JavascriptInterface
    fun openFaqSupportHelperCenter() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // OpenHelpCenterTask runs the same navigation on the main thread.
            mainHandler.post(OpenHelpCenterTask())
        } else {
            RouteNavigator.buildPostcard("/support/help_center").navigation()
        }
    }

    /**
     * Saves several images by posting SaveImageListEvent with the non-null URLs; the receiver does
     * the download. A null entry anywhere rejects the whole batch with a toast and a
     * download_image_fail report. That report has picture id "0" and an image type label from
     * imageTypeLabel(true, ...). Example: imageType "realpic" is reported as realpic_all.
     */
    @JavascriptInterface
    fun saveImageListToGallery(urlArray: Array<String?>?, orderId: String?, productId: String?, callback: String?, imageType: String?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The runnable repeats the main-thread branch, so the timestamp check and update
            // happen on the main thread.
            mainHandler.post(object : Runnable {
                override fun run() {
                    // 1 秒内只处理一次
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - mLastSaveTime >= 1000) {
                        mLastSaveTime = currentTime
                        if (urlArray?.contains(null) == true) {
                            showToast(R.string.web_save_failed_try_again)
                            reportDownloadFailure("0", productId, "url_error", imageTypeLabel(true, imageType), "")
                        } else {
                            EventBus.post(SaveImageListEvent::class.java,
                                SaveImageListEvent(
                                    mKey,
                                    urlArray?.filterNotNull()?.toMutableList(),
                                    orderId,
                                    productId,
                                    callback,
                                    imageType
                                )
                            )
                        }
                    }
                }
            })
        } else {
            val currentTime = System.currentTimeMillis()
            if (currentTime - mLastSaveTime >= 1000) {
                // The timestamp is updated even when the batch is then rejected, so a corrected
                // retry within one second is dropped too.
                mLastSaveTime = currentTime
                // A null array passes this check and posts an event with a null list.
                if (urlArray?.contains(null) == true) {
                    showToast(R.string.web_save_failed_try_again)
                    reportDownloadFailure("0", productId, "url_error", imageTypeLabel(true, imageType), "")
                } else {
                    EventBus.post(SaveImageListEvent::class.java,
                        SaveImageListEvent(
                            mKey,
                            urlArray?.filterNotNull()?.toMutableList(),
                            orderId,
                            productId,
                            callback,
                            imageType
                        )
                    )
                }
            }
        }
    }

    /**
     * Saves one encoded image. A null or empty string is rejected with a data_error report whose
     * image type defaults to base64. A missing product id is sent as an empty string.
     */
    @JavascriptInterface
    fun saveEncodingImageToGallery(codingImageUrl: String?, productId: String?, imageType: String?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(object : Runnable {
                override fun run() {
                    // 1 秒内只处理一次
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - mLastSaveTime >= 1000) {
                        mLastSaveTime = currentTime
                        if (codingImageUrl.isNullOrEmpty()) {
                            showToast(R.string.web_save_failed_try_again)
                            reportDownloadFailure(null, null, "data_error", imageType ?: "base64", "")
                        } else {
                            EventBus.post(SaveSingleEncodingImageEvent::class.java,
                                SaveSingleEncodingImageEvent(
                                    mKey,
                                    codingImageUrl,
                                    productId ?: "",
                                    imageType ?: "base64"
                                )
                            )
                        }
                    }
                }
            })
        } else {
            val currentTime = System.currentTimeMillis()
            // Shares mLastSaveTime with the other save calls, so any save within one second of
            // another is dropped.
            if (currentTime - mLastSaveTime >= 1000) {
                mLastSaveTime = currentTime
                if (codingImageUrl.isNullOrEmpty()) {
                    showToast(R.string.web_save_failed_try_again)
                    reportDownloadFailure(null, null, "data_error", imageType ?: "base64", "")
                } else {
                    EventBus.post(SaveSingleEncodingImageEvent::class.java,
                        SaveSingleEncodingImageEvent(
                            mKey,
                            codingImageUrl,
                            productId ?: "",
                            imageType ?: "base64"
                        )
                    )
                }
            }
        }
    }

    /**
     * Posts ShareVideoWebEvent for the receiver to download and share. The product text is passed
     * on only when both OpModeSharePref and ShareWithLink are true; otherwise an empty string is
     * sent. The last two event arguments are fixed as "true" and "".
     */
    @JavascriptInterface
    fun downloadVideo(productText: String?, videoUrl: String?, productPrice: String?, buttonIndex: String?, productId: String?, orderId: String? = null, email: String? = null, subject: String?, source: String?, reportResults: String?, shareType: String?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(object : Runnable {
                override fun run() {
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - mLastShareTime >= 1000) {
                        mLastShareTime = currentTime
                        if (videoUrl == null) {
                            showToast(R.string.web_download_video_failed_msg)
                            reportDownloadFailure(null, productId, "url_error", shareType ?: "", "")
                        } else {
                            val ret = if (NormalSmp.read(OpModeSharePref::class.java) && NormalSmp.read(ShareWithLink::class.java)) productText else ""
                            EventBus.post(ShareVideoWebEvent::class.java,
                                ShareVideoWebEvent(
                                    mKey,
                                    ret,
                                    videoUrl,
                                    productPrice,
                                    productId,
                                    orderId,
                                    email,
                                    shareType,
                                    "true",
                                    "")
                            )
                        }
                    }
                }
            })
        } else {
            val currentTime = System.currentTimeMillis()
            if (currentTime - mLastShareTime >= 1000) {
                mLastShareTime = currentTime
                // Only null is rejected; an empty URL is posted as is.
                if (videoUrl == null) {
                    showToast(R.string.web_download_video_failed_msg)
                    reportDownloadFailure(null, productId, "url_error", shareType ?: "", "")
                } else {
                    val ret = if (NormalSmp.read(OpModeSharePref::class.java) && NormalSmp.read(ShareWithLink::class.java)) productText else ""
                    EventBus.post(ShareVideoWebEvent::class.java,
                        ShareVideoWebEvent(
                            mKey,
                            ret,
                            videoUrl,
                            productPrice,
                            productId,
                            orderId,
                            email,
                            shareType,
                            "true",
                            "")
                    )
                }
            }
        }
    }

    /**
     * 打开相册 - H5主动发起
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @JavascriptInterface
    fun openAlbum(url: String, maxCount: String?) {
        // A missing, non-numeric or below-1 maxCount returns without opening anything. Example:
        // "3" allows up to three images, while "abc" and "0" do nothing. The url parameter is
        // declared non-null, so a null from the page fails at the Kotlin parameter check before
        // this line.
        val maxCountInt = maxCount?.let {
            try {
                it.toInt()
            } catch (e: NumberFormatException) {
                0
            }
        } ?: 0
        if (maxCountInt < 1) {
            return
        }
        // The local value shadows the field; a destroyed or finishing Activity cannot host the
        // picker.
        val activity = activity.get()
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            return // 直接返回，没必要做了
        }

        // Both bottom button labels are replaced with the picture_search string.
        val selectorStyle = PictureSelectorUIStyle.ofDefaultStyle()
        selectorStyle.picture_bottom_selectedText = R.string.picture_search
        selectorStyle.picture_bottom_completeNormalText = R.string.picture_search

        // Opens a portrait image picker with GIFs and camera allowed and multiple selection
        // between 1 and maxCountInt. Images are compressed at quality 60 with a
        // minimumCompressSize of 100. CompressResultListener receives the choice together with
        // url.
        PictureSelector.create(activity).openGallery(PictureMimeType.ofImage())
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .theme(app.resources.R.style.picture_default_style)// 主题样式
            .imageEngine(GlideEngine.createGlideEngine())
            .setPictureWindowAnimationStyle(
                PictureWindowAnimationStyle.ofCustomWindowAnimationStyle(
                    app.resources.R.anim.picture_anim_up_in,
                    app.resources.R.anim.picture_anim_down_out
                )
            )// 自定义相册启动退出动画
            .maxSelectNum(maxCountInt).minSelectNum(1)
            .isAndroidQTransform(true) // 是否Android 10 沙盒文件转换
            .setPictureUIStyle(selectorStyle)
            .isGif(true)
            .selectionMode(PictureConfig.MULTIPLE) // 多选
            .isPreviewImage(true)
            .isPreviewVideo(true)
            .isEnablePreviewAudio(false)
            .isCamera(true)
            .compressQuality(60)
            .minimumCompressSize(100)
            .videoQuality(1)
            .selectedFinish(false)
            .forResult(CompressResultListener(url))
    }

    @JavascriptInterface
    fun saveToGalleryAndShare(productText: String?, productImage: Array<String?>?, productPrice: String?, buttonIndex: String?, productId: String?, subject: String?, source: String?, reportResults: String?, imageType: String?) {
        // Uses the default null orderId and email of saveAndPuzzleAndShare.
        saveAndPuzzleAndShare(productText, productImage, productPrice, buttonIndex, productId, subject = subject, source = source, reportResults = reportResults, imageType = imageType)
    }

    @JavascriptInterface
    fun saveAndPuzzleAndShare(productText: String?, productImage: Array<String?>?, productPrice: String?, buttonIndex: String?, productId: String?, orderId: String? = null, email: String? = null, subject: String?, source: String?, reportResults: String?, imageType: String?) {
        // Marks the call as coming from the older page with fromPage "old_page".
        saveAndPuzzleAndShareNew(productText, productImage, productPrice, buttonIndex, productId, orderId, email, subject, source, reportResults, imageType, "old_page")
    }

    /**
     * Posts ShareImageWebEvent with the non-null image URLs. A null entry rejects the request with
     * a toast and a url_error report whose type defaults to puzzle. The product text follows the
     * same two-preference rule as downloadVideo.
     */
    @JavascriptInterface
    fun saveAndPuzzleAndShareNew(productText: String?, productImage: Array<String?>?, productPrice: String?, buttonIndex: String?, productId: String?, orderId: String? = null, email: String? = null, subject: String?, source: String?, reportResults: String?, imageType: String?, fromPage: String?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(object : Runnable {
                override fun run() {
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - mLastShareTime >= 1000) {
                        mLastShareTime = currentTime
                        if (productImage?.contains(null) == true) {
                            showToast(R.string.web_save_failed_try_again)
                            reportDownloadFailure(null, productId, "url_error", imageType ?: "puzzle", "")
                        } else {
                            val ret = if (NormalSmp.read(OpModeSharePref::class.java) && NormalSmp.read(ShareWithLink::class.java)) productText else ""
                            EventBus.post(ShareImageWebEvent::class.java,
                                ShareImageWebEvent(
                                    mKey,
                                    ret,
                                    productImage?.filterNotNull()?.toMutableList(),
                                    productPrice,
                                    productId,
                                    orderId,
                                    email,
                                    imageType,
                                    fromPage)
                            )
                        }
                    }
                }
            })
        } else {
            val currentTime = System.currentTimeMillis()
            if (currentTime - mLastShareTime >= 1000) {
                mLastShareTime = currentTime
                // A null array passes and posts a null list; only null entries inside an array are
                // rejected.
                if (productImage?.contains(null) == true) {
                    showToast(R.string.web_save_failed_try_again)
                    reportDownloadFailure(null, productId, "url_error", imageType ?: "puzzle", "")
                } else {
                    val ret = if (NormalSmp.read(OpModeSharePref::class.java) && NormalSmp.read(ShareWithLink::class.java)) productText else ""
                    EventBus.post(ShareImageWebEvent::class.java,
                        ShareImageWebEvent(
                            mKey,
                            ret,
                            productImage?.filterNotNull()?.toMutableList(),
                            productPrice,
                            productId,
                            orderId,
                            email,
                            imageType,
                            fromPage)
                    )
                }
            }
        }
    }

    /**
     * Unlike the other share calls, it does no validation. Null image entries are silently
     * filtered out, and a ShareSelectEvent carrying both the images and the video fields is
     * posted, leaving the choice to the receiver.
     */
    @JavascriptInterface
    fun shareImageOrVideo(productText: String?, productImage: Array<String?>?, productPrice: String?, buttonIndex: String?, productId: String?, orderId: String? = null, email: String? = null, subject: String?, source: String?, reportResults: String?, imageType: String?, videoUrl: String?, videoType: String?, fromPage: String?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(object : Runnable {
                override fun run() {
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - mLastShareTime >= 1000) {
                        mLastShareTime = currentTime
                        val ret = if (NormalSmp.read(OpModeSharePref::class.java) && NormalSmp.read(ShareWithLink::class.java)) productText else ""
                        EventBus.post(ShareSelectEvent::class.java,
                            ShareSelectEvent(
                                mKey,
                                ret,
                                productImage?.filterNotNull()?.toMutableList(),
                                productPrice,
                                productId,
                                orderId,
                                email,
                                imageType,
                                videoUrl,
                                videoType,
                                fromPage
                            )
                        )
                    }
                }
            })
        } else {
            val currentTime = System.currentTimeMillis()
            if (currentTime - mLastShareTime >= 1000) {
                mLastShareTime = currentTime
                // Same rule as the other share calls: the product text is kept only when both
                // OpModeSharePref and ShareWithLink are true.
                val ret = if (NormalSmp.read(OpModeSharePref::class.java) && NormalSmp.read(ShareWithLink::class.java)) productText else ""
                EventBus.post(ShareSelectEvent::class.java,
                    ShareSelectEvent(
                        mKey,
                        ret,
                        productImage?.filterNotNull()?.toMutableList(),
                        productPrice,
                        productId,
                        orderId,
                        email,
                        imageType,
                        videoUrl,
                        videoType,
                        fromPage
                    )
                )
            }
        }
    }

    // 分享商品描述
    @JavascriptInterface
    fun shareForCopy(productDesc: String?, productUrl: String?, productId: String?, productName: String?, orderId: String?, email: String?) {
        // Opens the share page with the description and product id; off the main thread
        // ShareProductTask does the same, and routing errors are swallowed.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(ShareProductTask(productDesc, productId))
        } else {
            try {
                RouteNavigator.buildPostcard("/share/share")
                    .withString("product_desc", productDesc)
                    .withString("product_id", productId)
                    .navigation()
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Saves one image through SaveSingleImageEvent. An empty or null URL gives a toast and a
     * url_error report labelled by imageTypeLabel(false, ...), for example normal_single for
     * "normal". pictureId is parsed as an integer in that report.
     */
    @JavascriptInterface
    fun saveToGallery(absImgUrl: String?, pictureId: String?, productId: String?, callback: String?, type: String?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(object : Runnable {
                override fun run() {
                    // 1 秒内只处理一次
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - mLastSaveTime >= 1000) {
                        mLastSaveTime = currentTime
                        if (absImgUrl.isNullOrEmpty()) {
                            showToast(R.string.web_save_failed_try_again)
                            reportDownloadFailure(pictureId, productId, "url_error", imageTypeLabel(false, type), "")
                        } else {
                            EventBus.post(SaveSingleImageEvent::class.java,
                                SaveSingleImageEvent(
                                    mKey,
                                    absImgUrl,
                                    pictureId,
                                    productId,
                                    callback,
                                    type
                                )
                            )
                        }
                    }
                }
            })
        } else {
            val currentTime = System.currentTimeMillis()
            if (currentTime - mLastSaveTime >= 1000) {
                mLastSaveTime = currentTime
                if (absImgUrl.isNullOrEmpty()) {
                    showToast(R.string.web_save_failed_try_again)
                    reportDownloadFailure(pictureId, productId, "url_error", imageTypeLabel(false, type), "")
                } else {
                    EventBus.post(SaveSingleImageEvent::class.java,
                        SaveSingleImageEvent(
                            mKey,
                            absImgUrl,
                            pictureId,
                            productId,
                            callback,
                            type
                        )
                    )
                }
            }
        }
    }

    /**
     * Replaces ShopCache.pendingImages with the non-blank entries before opening the share-link
     * page with image type encoding, so the list is filled before navigation. ShareLinkTask does
     * the same off the main thread.
     */
    @JavascriptInterface
    fun shareEncodingImageAndDesc(encodingImageUrls: Array<String?>?, text: String?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(ShareLinkTask(encodingImageUrls, text))
        } else {
            ShopCache.pendingImages.clear()
            // The !! cannot fail, because blank and null entries were filtered out just before.
            encodingImageUrls?.filter { !it.isNullOrBlank() }?.forEach { ShopCache.pendingImages.add(it!!) }
            try {
                RouteNavigator.buildPostcard("/share/share_link")
                    .withString("share_link_desc", text)
                    .withString("share_link_image_type", "encoding")
                    .navigation()
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * URL counterpart of shareEncodingImageAndDesc: it fills ShopCache.pendingUrls and uses image
     * type url, and it has no main-thread check.
     */
    @JavascriptInterface
    fun shareUrlImageAndDesc(urls: Array<String?>?, text: String?) {
        ShopCache.pendingUrls.clear()
        urls?.filter { !it.isNullOrBlank() }?.forEach { ShopCache.pendingUrls.add(it!!) }
        try {
            RouteNavigator.buildPostcard("/share/share_link")
                .withString("share_link_desc", text)
                .withString("share_link_image_type", "url")
                .navigation()
        } catch (e: Throwable) {
        }
    }

    // 获取帮助中心的总未读消息数
    @JavascriptInterface
    fun getAllUnreadCount(): String {
        // Sums size minus page over every entry of requestDataCache and returns the total as text.
        // Example: entries with size 5, page 3 and size 2, page 2 give "2".
        ZendeskSupportManager.setupJwtIdentity(false)
        return ZendeskSupportManager.requestDataCache.let {
            var count = 0
            it.forEach {
                count += (it.value.size - it.value.page)
            }
            "$count"
        }
    }

    // 传入订单id 获取未读消息数
    @JavascriptInterface
    fun getOneUnreadCount(id: String): String {
        // id is declared non-null, so a null from the page fails at the parameter check.
        ZendeskSupportManager.setupJwtIdentity(false)
        val cache = ZendeskSupportManager.requestDataCache
        // The id is mapped to a cache key through the support cache first and the FAQ cache
        // second. The FAQ lookup is also tried when the support key has no data entry, and with no
        // match the result is "0".
        val unreadCache = cache[ZendeskSupportManager.getRequestIdCache()[id]]
            ?: cache[ZendeskSupportManager.getFaqRequestIdCache()[id]]
            ?: return "0"
        // Same size-minus-page rule as getAllUnreadCount, for a single entry.
        return "${unreadCache.size - unreadCache.page}"
    }

    @JavascriptInterface
    fun logFirstOpenFinished(parametersJsonString: String?, link: String?) {
        // Forwards the first-open result JSON and link as a Result event.
        EventBus.post(NormalWebEvent::class.java, NormalWebEvent(mKey, NormalWebEvent.EventType.Result, parametersJsonString, link))
    }

    @JavascriptInterface
    fun logFirstOpenProgress(progressName: String?) {
        // Forwards each progress step name as a SendData event.
        EventBus.post(NormalWebEvent::class.java, NormalWebEvent(mKey, NormalWebEvent.EventType.SendData, progressName))
    }


    /**
     * Set user info flag.
     */
    class SetUserInfoFlagTask : Runnable {
        override fun run() {
            // Posted by logout from other threads, so the flag is changed on the main thread like
            // in the reporting code.
            mSendGetLoginUserInfo = true
        }
    }

    /**
     * Shows a popup dialog for the given layout.
     */
    class ShowPopupTask(private val layoutId: Int) : Runnable {
        override fun run() {
            // Posted by showToast when it is called off the main thread. The id is passed to
            // PopupDialog.create with 0 as the third argument, and a failing show is ignored.
            val popupDialog = PopupDialog.create(AppContextHolder.appContext(), layoutId, 0)
            try {
                popupDialog.dialog?.show()
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * 选择图片和视频后的结果
     *
     */
    class CompressResultListener(private val picSearchUrl: String)
        : OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: MutableList<LocalMedia>?) {
            // Only the first selected item is forwarded to the compress page with the search URL,
            // even though the picker allows several; an empty or null result does nothing.
            if ((result?.size ?: 0) > 0) {
                RouteNavigator.buildPostcard("/web/compress")
                        .withParcelable("ex_local_media", result?.get(0))
                        .withString("pic_search_url", picSearchUrl)
                        .navigation()
            }
        }

        /**
         * Cancel and oversize results are ignored, so the page gets no notice of either.
         */
        override fun onCancel() {
        }

        override fun onOverSizeFile(result: LocalMedia?) {
        }
    }

    /**
     * Copies the text to the clipboard.
     */
    class CopyTextTask(private val text: String?, private val showSuccessToast: String?)
        : Runnable {
        /**
         * Main-thread body of copyToSystemClipboard: empty or null text copies nothing, and the
         * toast needs a successful copy plus "true" in any letter case.
         */
        override fun run() {
            val appContext = AppContextHolder.appContext()
            val result = try {
                if ((text ?: "").isNotEmpty()) {
                    val systemService = appContext.getSystemService(
                        Context.CLIPBOARD_SERVICE
                    ) as ClipboardManager
                    val clip = ClipData.newPlainText("Label", text)
                    systemService.setPrimaryClip(clip)
                    true
                } else {
                    false
                }
            } catch (t: Throwable) {
                false
            }
            val showToast = showSuccessToast?.toBoolean() ?: false
            if (result && showToast) {
                showToast(R.string.web_copy_success)
            }
        }
    }

    /**
     * Closes the support pages and web pages, then submits the comment.
     */
    class CloseWebViewsTask(private val requestId: String?,
                            private val photoPaths: Array<out String?>?,
                            private val comment: String?,
                            private val contactName: String?,
                            private val contactEmail: String?,
                            private val contactPhone: String?,
                            private val returnToEva: String?) : Runnable {
        /**
         * Main-thread body of openFaqSupport. The counter i counts every tracked page,
         * MainWebViewActivity included, so the last position is the last tracked page of any kind.
         */
        override fun run() {
            for (sessionActivity in ActivityTracker.getActivitiesOf(SupportActivity::class.java)) {
                val activity = sessionActivity.get() as? SupportActivity ?: continue
                activity.finish()
            }
            for (requestListActivity in ActivityTracker.getActivitiesOf(RequestListActivityCustom::class.java)) {
                val activity = requestListActivity.get() as? RequestListActivityCustom
                    ?: continue
                activity.finish()
            }
            val activities =
                ActivityTracker.getActivitiesOf(WebViewActivity::class.java)
            // With requestId in requestIdSet, the last non-main page closes after 8 seconds
            // through FinishWebViewTask and the others close now; otherwise every non-main page
            // except the last closes. The id is then removed so the delay is used once.
            if (requestId in ZendeskSupportManager.requestIdSet) {
                var i = 0
                for (activity in activities) {
                    if (activity.get() is MainWebViewActivity) {
                        ++i
                        continue
                    }
                    if (i == activities.size - 1) {
                        // FinishWebViewTask keeps only the weak reference, so the page can still
                        // be collected during the delay.
                        getMainHandler().postDelayed(FinishWebViewTask(activity), 8 * 1000L)
                    } else {
                        (activity.get() as? WebViewActivity)?.finish()
                    }
                    ++i
                }
                ZendeskSupportManager.requestIdSet.remove(requestId)
            } else {
                var i = 0
                for (activity in activities) {
                    if (activity.get() is MainWebViewActivity) {
                        ++i
                        continue
                    }
                    if (i != activities.size - 1) {
                        (activity.get() as? WebViewActivity)?.finish()
                    }
                    ++i
                }
            }
            val photoPathList = photoPaths?.asList()?.let { ArrayList(it) } ?: ArrayList()
            // Arguments go to submitComment positionally, in the same order openFaqSupport uses in
            // its named call. returnToEva == "true" fills the isEdit slot, and the description and
            // callback are null.
            ZendeskSupportManager.submitComment(true, comment,
                photoPathList, requestId, contactName, contactEmail, contactPhone,
                returnToEva == "true", false, null, null)
        }
    }

    class FinishWebViewTask(private val hwActivity: WeakReference<*>) : Runnable {
        /**
         * Finishes the page only if it still exists and is a WebViewActivity when the delay ends.
         */
        override fun run() {
            (hwActivity.get() as? WebViewActivity)?.finish()
        }
    }

    /**
     * Submits a new ticket and binds the other attributes to the created ticket.
     *
     */
    class OpenTicketTask(private val photoPaths: Array<out String?>?,
                         private val comment: String?,
                         private val requestId: String?,
                         private val contactName: String?,
                         private val contactEmail: String?,
                         private val contactPhone: String?,
                         private val otherAttrs: String?) : Runnable {
        override fun run() {
            // Main-thread body of openRealPicSupport; otherAttrs is both the content description
            // and the value bound to the created ticket.
            val photoPathList = photoPaths?.asList()?.let { ArrayList(it) } ?: ArrayList()
            ZendeskSupportManager.submitComment(true, comment, photoPathList, requestId,
                contactName, contactEmail, contactPhone, false, false, otherAttrs,
                MyTicketCreateCallBack(otherAttrs, requestId))
        }

        /**
         * Plain function object used as the ticket-created callback. Failure does nothing, and the
         * second Boolean is ignored.
         */
        class MyTicketCreateCallBack(private val otherAttrs: String?,
                                     private val requestId: String?)
            : (Boolean, Boolean, String) -> Unit {
            override fun invoke(success: Boolean, extra: Boolean, ticketId: String) {
                if (success) {
                    // bind the other attributes to the created ticket id
                    if (!ticketId.isBlank()) {
                        // On success with a non-blank id, the cache is read and otherAttrs, or an
                        // empty string, is stored under the ticket id. The map is then written
                        // back through the property and persisted as a JSON string.
                        val ticketDataCache = ZendeskSupportManager.getTicketDataCache()
                        ticketDataCache[ticketId] = otherAttrs ?: ""
                        ZendeskSupportManager.ticketDataCache = ticketDataCache
                        NotificationPrefs.save(ZendeskTicketDataCacheSharePref::class.java,
                            JSONObject(ZendeskSupportManager.ticketDataCache as Map<*, *>).toString())
                    }
                    // The refresh event is posted through executeNetwork for every success, even
                    // when the ticket id is blank and nothing was cached.
                    executeNetwork(TicketCreatedTask(requestId, ticketId)::run)
                }
            }
        }
    }

    /**
     * A real-picture ticket was created for [requestId]: the pages refresh their native list.
     */
    class TicketCreatedTask(private val requestId: String?, private val ticketId: String) : Runnable {
        override fun run() {
            // Posts RefreshRealPicListEvent(true) so pages holding the real-picture list reload
            // it.
            EventBus.post(RefreshRealPicListEvent::class.java, RefreshRealPicListEvent(true))
        }
    }

    /**
     * Open a specified inner web-page by receiving [url] from js command.
     */
    class OpenWebTask(private  val destroyWs: String?,
                      private val url: String?) : Runnable {
        override fun run() {
            // A destroy value other than "true" in any letter case means false. A destroy request
            // without a URL does nothing; anything else opens the main web route, and routing
            // errors are ignored.
            val destroy = try {
                destroyWs?.toBoolean() ?: false
            } catch (ignored: Throwable) {
                false
            }
            if (destroy && (url ?: "").isEmpty()) {
                return
            }
            try {
                RouteNavigator.buildPostcard("/web/main")
                    .withBoolean("destroy", destroy)
                    .withString("web_url", url)
                    .navigation()
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     *
     * 如果token为""说明没有登录
     *
     */
    class FetchLoginTokenTask(private val requestUserInfo: Boolean,
                              private val atomicQueue: LinkedBlockingQueue<String>,
                              private val atomicError: Ref.ObjectRef<String>) : Runnable {
        override fun run() {
            // Puts the token and error from the account callback into the shared queue and
            // reference; when not logged in, it puts an empty token and "has not login" at once.
            if (requestUserInfo) {
                AccountManager.requestIdToken(false) { idToken, errorMsg ->
                    atomicQueue.put(idToken)
                    atomicError.element = errorMsg
                }
            } else {
                atomicQueue.put("")
                atomicError.element = "has not login"
            }
        }
    }

    /**
     * Opens the help center page.
     *
     */
    class OpenHelpCenterTask : Runnable {
        override fun run() {
            RouteNavigator.buildPostcard("/support/help_center").navigation()
        }
    }

    class OpenSupportTask(private val from: String?) : Runnable {
        override fun run() {
            // Main-thread body of openFaqSupportList. It merges the two request-id caches and
            // drops within_3_days. Then it either shows the loading page and initialises support
            // or lists requests, or opens the ticket list directly.
            ZendeskSupportManager.setupJwtIdentity(false)
            val requestIds = HashMap<String, String?>()
            requestIds.putAll(ZendeskSupportManager.getRequestIdCache())
            requestIds.putAll(ZendeskSupportManager.getFaqRequestIdCache())
            val reallyRequestIds = LinkedHashMap<String, String?>()
            for ((key, value) in requestIds) {
                if (key != "within_3_days") {
                    reallyRequestIds[key] = value
                }
            }
            if (reallyRequestIds.isEmpty()) {
                val newPostcard = RouteNavigator.buildPostcard("/common/loading")
                val loadingText = ""
                if (loadingText.isNotEmpty()) {
                    newPostcard.withString("loading_text", loadingText)
                }
                newPostcard.navigation()

                // Request id table is empty, make another request and do some check...
                val storage = Support.INSTANCE.provider()
                if (storage == null || storage.requestProvider() == null) {
                    // Zendesk has not initialized or not valid, to initialize it here.
                    ZendeskSupportManager.initZendesk()

                    RouteNavigator.buildPostcard("/support/choose_support_type")
                        .withString("from", from)
                        .withString("sub_from", "chat_button")
                        .withBoolean("open_support_list_first", true)
                        .navigation()

                    val mainLoop = Looper.myLooper() === Looper.getMainLooper()

                    val delayMillis = 500L

                    // With delayMillis fixed at 500 the condition is never true, so the loading
                    // page is always dismissed 500 ms later through the main handler.
                    if (mainLoop && delayMillis <= 0) {
                        EventBus.post(DismissLoadingActivityEvent::class.java,
                            DismissLoadingActivityEvent(true))
                    } else {
                        getMainHandler().postDelayed({ EventBus.post(DismissLoadingActivityEvent::class.java, DismissLoadingActivityEvent(true)) }, delayMillis)
                    }
                    return
                }

                // Zendesk has already initialized and valid, list request here...
                val getAllCallback: d_2<List<Request>> = SupportRequestsCallback(from)
                Support.INSTANCE.provider()?.requestProvider()?.getAllRequests(getAllCallback)
            } else {
                RouteNavigator.buildPostcard("/zendesk/request")
                    .withString("from", from)
                    .navigation()
            }
        }
    }

    /**
     * Lists the Zendesk requests, then opens the ticket list or the support type choice.
     */
    class SupportRequestsCallback(private val from: String?) : d_2<List<Request>>() {
        override fun onSuccess(requests: List<Request>?) {
            // Refreshes request states and prunes both caches against the fetched requests, then
            // reads the caches again to decide: no tickets left opens the support-type choice,
            // otherwise the ticket list.
            ZendeskSupportManager.updateRequestStates(requests)
            ZendeskSupportManager.pruneSupportCache(requests)
            ZendeskSupportManager.pruneFaqCache(requests)
            ZendeskSupportManager.updateRequests(requests, false, null)

            // Use cache here, check request id table again.
            // If there is no request, go to the support type choice.
            val requestIds = HashMap<String, String?>()
            requestIds.putAll(ZendeskSupportManager.getRequestIdCache())
            requestIds.putAll(ZendeskSupportManager.getFaqRequestIdCache())
            val reallyRequestIds = LinkedHashMap<String, String?>()
            for ((key, value) in requestIds) {
                if (key != "within_3_days") {
                    reallyRequestIds[key] = value
                }
            }
            if (reallyRequestIds.isEmpty()) {
                RouteNavigator.buildPostcard("/support/choose_support_type")
                    .withString("from", from)
                    .withString("sub_from", "chat_button")
                    .withBoolean("open_support_list_first", true)
                    .navigation()
            } else {
                RouteNavigator.buildPostcard("/zendesk/request")
                    .withString("from", from)
                    .navigation()
            }

            val mainLoop = Looper.myLooper() === Looper.getMainLooper()

            val delayMillis = 0L

            // With a zero delay, the event is posted at once on the main looper and otherwise
            // queued to the main handler with no delay, so the dismissal always comes after
            // navigation has started.
            if (mainLoop && delayMillis <= 0) {
                EventBus.post(DismissLoadingActivityEvent::class.java,
                    DismissLoadingActivityEvent(true))
            } else {
                getMainHandler().postDelayed({ EventBus.post(DismissLoadingActivityEvent::class.java, DismissLoadingActivityEvent(true)) }, delayMillis)
            }
        }

        override fun onError(error: a_2?) {
            // Any error re-initialises support and always opens the support-type choice, then
            // dismisses the loading page the same way.
            ZendeskSupportManager.initZendesk()
            RouteNavigator.buildPostcard("/support/choose_support_type")
                .withString("from", from)
                .withString("sub_from", "chat_button")
                .withBoolean("open_support_list_first", true)
                .navigation()

            val mainLoop = Looper.myLooper() === Looper.getMainLooper()

            val delayMillis = 0

            if (mainLoop && delayMillis <= 0) {
                EventBus.post(DismissLoadingActivityEvent::class.java,
                    DismissLoadingActivityEvent(true))
            } else {
                getMainHandler().postDelayed({ EventBus.post(DismissLoadingActivityEvent::class.java, DismissLoadingActivityEvent(true)) }, delayMillis.toLong())
            }
        }
    }

    class OpenNativeAppTask(private val url: String?,
                            private val packageName: String?,
                            private val clazzName: String?) : Runnable {
        override fun run() {

            // Off-main version of openNativeAppByWeb's two attempts, with the same logged results.
            // One difference: an installed package whose activity is not exported leaves the
            // intent implicit instead of failing, so the first attempt can still log ok. A class
            // name the package lacks makes getActivityInfo throw and leads to the retry.
            var notFind = false
            try {
                val intent = Intent("android.intent.action.VIEW")
                val contentUrl = Uri.parse(url)
                intent.data = contentUrl
                // Null names become empty strings, which match no package, so the component step
                // is skipped.
                val packName = packageName ?: ""
                val agClazzName = clazzName ?: ""
                // true when the target package is installed
                notFind = AppContextHolder.appContext().run {
                    var find = false
                    try {
                        for (value in packageManager
                            .getInstalledPackages(0)) {
                            if (value.packageName == packName) {
                                find = true
                                break
                            }
                        }
                    } catch (ignored: Throwable) {
                    }
                    find
                }

                if (notFind) {
                    val component = ComponentName(packName, agClazzName)
                    val activityInfo = AppContextHolder.appContext().packageManager
                        .getActivityInfo(component, 0)
                    if (activityInfo.exported) {
                        intent.component = component
                    }
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                AppContextHolder.appContext().run { startActivity(intent) }

                val params = Bundle()
                params.putString("result", "ok")
                params.putString("rlt_msg", "ok")
                params.putString("url", url ?: "no url")
                params.putString("package_name", packageName ?: "no package name")
                params.putString("clazz_name", clazzName ?: "no clazz name")
                StatisticsReporter.logFirebaseEvent("open_native_app_by_web", params)
            } catch (t: Throwable) {
                val params = Bundle()
                params.putString("result", "fail_1")
                params.putString("rlt_msg", "${t.javaClass.simpleName}_${t.message}")
                params.putString("url", url ?: "no url")
                params.putString("package_name", packageName ?: "no package name")
                params.putString("clazz_name", clazzName ?: "no clazz name")
                StatisticsReporter.logFirebaseEvent("open_native_app_by_web", params)

                try {
                    // The retry uses only the URI, with no component.
                    val intent = Intent("android.intent.action.VIEW")
                    val contentUrl = Uri.parse(url)
                    intent.data = contentUrl
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    AppContextHolder.appContext().run { startActivity(intent) }

                    val retryParams = Bundle()
                    retryParams.putString("result", "ok_1")
                    retryParams.putString("rlt_msg", "ok_1")
                    retryParams.putString("url", url ?: "no url")
                    retryParams.putString("package_name", packageName ?: "no package name")
                    retryParams.putString("clazz_name", clazzName ?: "no clazz name")
                    StatisticsReporter.logFirebaseEvent("open_native_app_by_web", retryParams)
                } catch (t: Throwable) {
                    val retryParams = Bundle()
                    retryParams.putString("result", "fail_2")
                    retryParams.putString("rlt_msg", "${t.javaClass.simpleName}_${t.message}")
                    retryParams.putString("url", url ?: "no url")
                    retryParams.putString("package_name", packageName ?: "no package name")
                    retryParams.putString("clazz_name", clazzName ?: "no clazz name")
                    StatisticsReporter.logFirebaseEvent("open_native_app_by_web", retryParams)
                }
            }
        }
    }

    /**
     * Reports the result of fetching the login token.
     */
    class ReportUserInfoTask(private val tokenResult: String,
                             private val startTime: Long,
                             private val errorMsg: String?) : Runnable {
        override fun run() {

            // Same once-per-token gate and 95-character split as sendGetLoginUserInfoEvent, run on
            // the main thread for calls from other threads.
            val isOk = !tokenResult.isBlank()

            // A non-blank token is skipped while the flag is false; each logged report sets the
            // flag to whether the token was blank.
            if (!mSendGetLoginUserInfo && isOk) {
                return
            }

            mSendGetLoginUserInfo = !isOk

            val duration = System.currentTimeMillis() - startTime

            val params = Bundle()
            if (isOk) {
                // The token is split into parameters of at most 95 characters each.
                val maxParam = 15
                val maxLen = 95
                var i = 0
                val sb = StringBuilder(tokenResult)
                // Example: a 100-character token gives custom_token_0 with 95 characters and
                // custom_token_1 with 5.
                do {
                    if (sb.length < maxLen) {
                        params.putString("custom_token_$i", sb.toString())
                        break
                    } else {
                        params.putString("custom_token_$i", sb.substring(0, maxLen))
                        sb.delete(0, maxLen)
                    }
                } while (++i < maxParam)
            }
            params.putBoolean("result", isOk)
            params.putLong("startTime", startTime)
            params.putLong("duration", duration)
            params.putString("errorMsg", errorMsg)
            StatisticsReporter.logFirebaseEvent("js_get_user_info", params)
        }
    }

    /**
     * Open share products page
     */
    class ShareProductTask(private val productDesc: String?, private val productId: String?)
        : Runnable {
        override fun run() {
            try {
                RouteNavigator.buildPostcard("/share/share")
                    .withString("product_desc", productDesc)
                    .withString("product_id", productId)
                    .navigation()
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * Share a link with pictures.
     */
    class ShareLinkTask(private val imageUrls: Array<String?>?,
                        private val commentText: String?) : Runnable {
        override fun run() {
            ShopCache.pendingImages.clear()
            imageUrls?.let {
                for (imgUrl in it) {
                    if (imgUrl != null && !imgUrl.isBlank()) {
                        ShopCache.pendingImages.add(imgUrl)
                    }
                }
            }

            try {
                RouteNavigator.buildPostcard("/share/share_link")
                    .withString("share_link_desc", commentText)
                    .withString("share_link_image_type", "encoding")
                    .navigation()
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * Holds state and helpers shared by every bridge instance and the nested tasks.
     * mSendGetLoginUserInfo is process-wide, so a report from one page affects all others.
     */
    companion object {
        // 是否需要上报获取用户信息事件
        var mSendGetLoginUserInfo = true

        // 保存相册失败上报
        fun reportDownloadFailure(pictureId: String?, productId: String?, about: String?, imageType: String, url: String?) {
            // Everything is inside one try, so a pictureId or productId that is not a number stops
            // the Bundle there. image_type and about are already set, but the network, storage and
            // url fields are missing. Example: pictureId "0" is stored as 0, while "abc" ends the
            // Bundle after about.
            val params = Bundle().apply {
                try {
                    putString("image_type", imageType)
                    putString("about", about)
                    pictureId?.let {
                        putInt("picture_id", it.toInt())
                    }
                    productId?.let {
                        putLong("product_id", it.toLong())
                    }
                    putString("dns_ip", NetworkInfoProvider.currentDNS())
                    putString("net_type", NetworkInfoProvider.currentNetwork().name)
                    // Free space is the bytes available at ShopCache.imageSaveCacheDir; if StatFs
                    // fails, for example on a missing directory, 0 is reported.
                    val mSaveDir = ShopCache.imageSaveCacheDir
                    var mAvailableSize = 0L
                    try {
                        val statFs = StatFs(mSaveDir)
                        mAvailableSize = statFs.availableBytes
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    putString("storage_size", mAvailableSize.toString())
                    putString("url", url)
                } catch (e: Throwable) {
                }
            }
            StatisticsReporter.logFirebaseEvent("download_image_fail", params)
        }

        // 图片类型上报标签
        fun imageTypeLabel(all: Boolean, type: String?) = when (type) {
            "normal" -> if (all) "normal_all" else "normal_single"
            "realpic" -> if (all) "realpic_all" else "real_single"
            else -> ""
        }

        /**
         * Off the main thread the id goes to ShowPopupTask; on it, PopupDialog.make builds a short
         * toast. All failures are swallowed, so a toast may simply not appear.
         */
        fun showToast(resId: Int) {
            try {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mainHandler.post(ShowPopupTask(resId))
                } else {
                    PopupDialog.make(AppContextHolder.appContext(), resId, Toast.LENGTH_SHORT).toast.show()
                }
            } catch (e: Throwable) {
            }
        }
    }
}
