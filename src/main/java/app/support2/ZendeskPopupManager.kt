/*
 * Shows in-app Zendesk message popups for the current activity, driven by ZendeskAppMessageEvent
 * posts on EventBus. Popups are grouped by the activity's hash code. Each activity gets one
 * container added to its window manager, holding up to three popups keyed by order id. A message
 * for an order already shown updates that popup in place, and every show or update restarts a
 * 5-second dismiss timer. Closing goes through closeCallback, which removes the popup and, once
 * the activity has none left, may remove the container window.
 */
package app.support2

import android.app.Activity
import android.graphics.PixelFormat
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.collection.ArrayMap
import androidx.core.text.HtmlCompat
import app.download.EventBus
import appcontext.AppContextHolder
import app.event.ZendeskAppMessageEvent
import image.ImageLoader
import prefs.NotificationPrefs
import com.zaldero.R
import com.fenreto.feature.common.sharedpref.ZendeskCurrentCreateTicketIdsSharePref
import com.fenreto.feature.login.login.LoginActivity
import com.fenreto.feature.login.login_phone.LoginPhoneActivity
import java.lang.ref.WeakReference

/**
 * 单例的应用内 Zendesk 消息弹框管理
 * 按 Activity 分组，每个 Activity 最多同时显示 3 个工单弹框
 */
class ZendeskPopupManager private constructor() {
    /**
     * Events are only handled while this holds an activity that is not a login screen.
     */
    var currentActivity: Activity? = null
    /**
     * closeCallback looks this up to reach the activity's window manager when its last popup
     * closes; the weak reference does not keep the activity alive.
     */
    val activityRefs = SparseArray<WeakReference<Activity>>()
    val popupsByActivity = SparseArray<ArrayMap<String, ZendeskPopupView>>()
    val containerViews = SparseArray<LinearLayoutCompat>()

    init {
         EventBus.subscribe(ZendeskAppMessageEvent::class.java) {
            // A message is skipped when its order id appears in the
            // ZendeskCurrentCreateTicketIdsSharePref string, unless its messageId is
            // 'local_notification'. The check is a substring test, so order '12' is also skipped
            // when '123' is stored.
            if (currentActivity?.let { ac ->
                    ac !is LoginActivity && ac !is LoginPhoneActivity &&
                            (!(NotificationPrefs.getValue(ZendeskCurrentCreateTicketIdsSharePref::class.java) as String).contains(
                                it.orderId
                            ) || it.messageId == "local_notification")
                } == true) {
                val activity = currentActivity!!
                val actHashCode = activity.hashCode()

                // Creates and registers the activity's map on its first message.
                val popups = popupsByActivity.get(actHashCode) ?: ArrayMap<String, ZendeskPopupView>().apply { popupsByActivity.put(actHashCode, this) }

                val existingPopup = popups.get(it.orderId)
                // With three popups open, a message for a fourth order is dropped, while messages
                // for orders already open still update them.
                if(existingPopup != null || popups.size < 3) { // 该工单号的界面已经显示或不足3个工单界面
                    if(existingPopup == null) { // 新显示界面
                        var containerView: LinearLayoutCompat? = containerViews.get(actHashCode)
                        if(containerView == null) {
                            val view: View = LayoutInflater.from(AppContextHolder.getContext())
                                .inflate(R.layout.app_zzendesk_app_message, null)
                            val newContainer: LinearLayoutCompat = view.findViewById(R.id.app_ll_zendesk_container)
                            containerView = newContainer
                            val windowManager = activity.windowManager
                            // A failure here is only logged; the container is cached either way.
                            try {
                                val layoutParams = WindowManager.LayoutParams()
                                layoutParams.format = PixelFormat.TRANSPARENT
                                layoutParams.flags =
                                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                layoutParams.gravity = Gravity.TOP
                                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                                windowManager.addView(containerView, layoutParams)
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                            containerViews.put(actHashCode, containerView)
                        }

                        // closeCallback is passed in so the popup's buttons and its timer all
                        // close through the manager.
                        val popup = ZendeskPopupView(activity, actHashCode, it.orderId, it.subject, it.faqType, it.name, it.messageId,it.uniqueId, closeCallback)
                        popup.titleView.text = it.title
                        // Content is rendered as compact HTML and falls back to the raw text if
                        // parsing throws; null content leaves the view empty.
                        popup.contentView.text =
                            it.content?.let { htmlStr ->
                                try {
                                    HtmlCompat.fromHtml(
                                        htmlStr,
                                        HtmlCompat.FROM_HTML_MODE_COMPACT
                                    )
                                } catch (t: Throwable) {
                                    htmlStr
                                }
                            }
                        loadAvatar(activity, it.iconUrl, popup)

                        // Index 0 puts the newest popup at the top of the container.
                        containerView.addView(popup.rootView, 0)
                        popups.put(it.orderId, popup)

                        // 开启5s销毁计时器
                        popup.dismissTimer?.cancel()
                        // The popup closes itself after 5000 ms unless the user acts first.
                        popup.dismissTimer = PopupDismissTimer(popup, 5000)
                        popup.dismissTimer!!.start()
                    } else { // 更新已经显示的界面
                        loadAvatar(activity, it.iconUrl, existingPopup)
                        existingPopup.titleView.text = it.title
                        existingPopup.contentView.text =
                            it.content?.let { htmlStr ->
                                try {
                                    HtmlCompat.fromHtml(
                                        htmlStr,
                                        HtmlCompat.FROM_HTML_MODE_COMPACT
                                    )
                                } catch (t: Throwable) {
                                    htmlStr
                                }
                            }
                        // A repeated message for the same order restarts the 5-second countdown
                        // from zero.
                        existingPopup.dismissTimer?.cancel()
                        existingPopup.dismissTimer = PopupDismissTimer(existingPopup, 5000)
                        existingPopup.dismissTimer!!.start()
                    }
                }
            }
        }
    }

    /**
     * Takes the activity key and order id and does nothing if that activity has no popup map; an
     * emptied map stays registered.
     */
    val closeCallback: (Int, String) -> Unit = { actKey, orderId ->
        popupsByActivity.get(actKey)?.let { popups ->
            val popup = popups.remove(orderId)
            if(popup != null) {
                containerViews.get(actKey)?.removeView(popup.rootView)
            }
            if(popups.isEmpty()) {
                // The container is removed from the window, and dropped from containerViews, only
                // when the activity is still found in activityRefs and removeView succeeds;
                // otherwise it stays cached for the next popup.
                activityRefs.get(actKey)?.get()?.let { act ->
                    containerViews.get(actKey)?.let {
                        try {
                            act.windowManager.removeView(it)
                            containerViews.remove(actKey)
                        } catch (t: Throwable) {
                            t.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Without a URL the default avatar is set directly; with one, the loader shows the same
     * default while loading and on error.
     */
    fun loadAvatar(activity: Activity, url: String?, popup: ZendeskPopupView) {
        if(url == null) {
            popup.avatarView.setImageResource(R.drawable.app_ic_zendesk_default_avatar)
        } else {
            val request = ImageLoader.instance.newRequest(activity)
            request.load(url)
            request.error(R.drawable.app_ic_zendesk_default_avatar)
            request.placeholder(R.drawable.app_ic_zendesk_default_avatar)
            request.into(popup.avatarView)
        }
    }

    companion object {
        /**
         * lazy is synchronized by default, so concurrent first calls share one instance, which is
         * created and subscribed to EventBus on the first getInstance.
         */
        private val instanceLazy = lazy { ZendeskPopupManager() }

        @JvmStatic
        fun getInstance() : ZendeskPopupManager {
            return instanceLazy.value
        }
    }
}
