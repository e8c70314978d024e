package app.webbridge

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import appcontext.AppContextHolder
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.fenreto.feature.common.sharedpref.ZendeskTicketDataCacheSharePref
import com.fenreto.feature.support.request_list.RequestListActivityCustom
import com.fenreto.feature.support.support.SupportActivity
import com.fenreto.feature.webview.web.MainWebViewActivity
import com.fenreto.feature.webview.web.WebViewActivity
import com.fenreto.lib.account.AccountManager
import app.solraren.ActivityTracker
import app.solraren.executeNetwork
import app.solraren.getMainHandler
import app.event.DismissLoadingActivityEvent
import app.download.EventBus
import eventbus.HandlerUtils
import org.json.JSONObject
import popup.PopupDialog
import prefs.NotificationPrefs
import app.resources3.ShopCache
import nav.routes.RouteNavigator
import app.statistics.StatisticsReporter
import app.support.ZendeskSupportManager
import vg.a_2
import vg.d_2
import zendesk.support.Request
import zendesk.support.Support
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import kotlin.jvm.internal.Ref

/**
 * 对接 JavaScript 的工具类。
 */
class WebJsBridge {

    /**
     * Set user info flag.
     */
    class SetUserInfoFlagTask : Runnable {
        override fun run() {
            mSendGetLoginUserInfo = true
        }
    }

    /**
     * Shows a popup dialog for the given layout.
     */
    class ShowPopupTask(private val layoutId: Int) : Runnable {
        override fun run() {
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
            if ((result?.size ?: 0) > 0) {
                RouteNavigator.buildPostcard("/web/compress")
                        .withParcelable("ex_local_media", result?.get(0))
                        .withString("pic_search_url", picSearchUrl)
                        .navigation()
            }
        }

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
                showMessage(StringRes.web_copy_success)
            }
        }
    }

    /**
     * Closes the support pages and web pages, then submits the comment.
     */
    class CloseWebViewsTask(private val requestId: String,
                            private val photoPaths: Array<String?>?,
                            private val comment: String?,
                            private val contactName: String?,
                            private val contactEmail: String?,
                            private val contactPhone: String?,
                            private val returnToEva: String?) : Runnable {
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
            if (requestId in ZendeskSupportManager.requestIdSet) {
                var i = 0
                for (activity in activities) {
                    if (activity.get() is MainWebViewActivity) {
                        ++i
                        continue
                    }
                    if (i == activities.size - 1) {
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
            ZendeskSupportManager.submitComment(true, comment,
                photoPathList, requestId, contactName, contactEmail, contactPhone,
                returnToEva == "true", false, null, null)
        }
    }

    class FinishWebViewTask(private val hwActivity: WeakReference<*>) : Runnable {
        override fun run() {
            (hwActivity.get() as? WebViewActivity)?.finish()
        }
    }

    /**
     * Submits a new ticket and binds the other attributes to the created ticket.
     *
     */
    class OpenTicketTask(private val photoPaths: Array<String?>?,
                         private val comment: String?,
                         private val requestId: String,
                         private val contactName: String?,
                         private val contactEmail: String?,
                         private val contactPhone: String?,
                         private val otherAttrs: String?) : Runnable {
        override fun run() {
            val photoPathList = photoPaths?.asList()?.let { ArrayList(it) } ?: ArrayList()
            ZendeskSupportManager.submitComment(true, comment, photoPathList, requestId,
                contactName, contactEmail, contactPhone, false, false, otherAttrs,
                MyTicketCreateCallBack(otherAttrs, requestId))
        }

        private class MyTicketCreateCallBack(private val otherAttrs: String?,
                                             private val requestId: String)
            : (Boolean, Boolean, String) -> Unit {
            override fun invoke(success: Boolean, extra: Boolean, ticketId: String) {
                if (success) {
                    // bind the other attributes to the created ticket id
                    if (!ticketId.isBlank()) {
                        val ticketDataCache = ZendeskSupportManager.getTicketDataCache()
                        ticketDataCache[ticketId] = otherAttrs ?: ""
                        ZendeskSupportManager.ticketDataCache = ticketDataCache
                        NotificationPrefs.save(ZendeskTicketDataCacheSharePref::class.java,
                            JSONObject(ZendeskSupportManager.ticketDataCache as Map<*, *>).toString())
                    }
                    executeNetwork(TicketCreatedTask(requestId, ticketId))
                }
            }
        }
    }

    /**
     * Open a specified inner web-page by receiving [url] from js command.
     */
    class OpenWebTask(private  val destroyWs: String?,
                      private val url: String?) : Runnable {
        override fun run() {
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

    class OpenSupportTask(private val from: String) : Runnable {
        override fun run() {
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

                    if (mainLoop && delayMillis <= 0) {
                        EventBus.post(DismissLoadingActivityEvent::class.java,
                            DismissLoadingActivityEvent(true))
                    } else {
                        HandlerUtils.postDelayed(getMainHandler(), delayMillis)
                    }
                    return
                }

                // Zendesk has already initialized and valid, list request here...
                val getAllCallback: d_2<List<Request>> = object : d_2<List<Request>>() {
                    override fun onSuccess(requests: List<Request>?) {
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

                        if (mainLoop && delayMillis <= 0) {
                            EventBus.post(DismissLoadingActivityEvent::class.java,
                                DismissLoadingActivityEvent(true))
                        } else {
                            HandlerUtils.postDelayed(getMainHandler(), delayMillis)
                        }
                    }

                    override fun onError(error: a_2?) {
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
                            HandlerUtils.postDelayed(getMainHandler(), delayMillis.toLong())
                        }
                    }
                }
                Support.INSTANCE.provider()?.requestProvider()?.getAllRequests(getAllCallback)
            } else {
                RouteNavigator.buildPostcard("/zendesk/request")
                    .withString("from", from)
                    .navigation()
            }
        }
    }

    class OpenNativeAppTask(private val url: String?,
                            private val packageName: String?,
                            private val clazzName: String?) : Runnable {
        override fun run() {

            var notFind = false
            try {
                val intent = Intent("android.intent.action.VIEW")
                val contentUrl = Uri.parse(url)
                intent.data = contentUrl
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

            val isOk = !tokenResult.isBlank()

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

}
