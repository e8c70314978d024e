/*
 * Represents one in-app popup for a Zendesk order. It inflates its own layout, logs a show event
 * when created, and sets up two throttled clicks. Tapping the body logs a click event and opens
 * the support page. Tapping the close icon logs a close event and cancels the order's
 * notification. Both taps stop the timer and then call closeCallback.
 */
package app.support2

import androidx.core.os.bundleOf
import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.chat.TicketInfo
import appcontext.AppContextHolder
import app.statistics.StatisticsReporter
import app.support.ZendeskSupportManager
import app.view.setThrottledClick as setOnSingleClickListener
import com.zaldero.R

/**
 * activityKey and orderId are the values closeCallback receives to find this popup in the
 * manager's maps.
 */
class ZendeskPopupView(
    val activity: Activity,
    val activityKey: Int,
    val orderId: String,
    val subject: String,
    val faqType: String,
    val name: String,
    val messageId: String,
    val uniqueId: String,
    val closeCallback : (Int, String) -> Unit
) {
    @SuppressLint("InflateParams") // 弹框不需要父布局
    val rootView: View = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.app_zendesk_item_message, null)
    val avatarView: ImageView
    val titleView: TextView
    val contentView: TextView

    /**
     * Set by the manager on each show or update; when it finishes, PopupDismissTimer also closes
     * through closeCallback.
     */
    var dismissTimer: CountDownTimer? = null

    init {
        // 显示埋点
        val bundle =
            bundleOf("type" to "app_inside_push_close", "fcmpush_msg_id" to messageId)
        bundle.putString("wo_id", orderId)
        StatisticsReporter.logFirebaseEvent("button_show", bundle)

        // Local notifications and pushed messages log different click events; in both cases the
        // order's support page opens with isClearTop set.
        rootView.setOnSingleClickListener({
            if (messageId == "local_notification") {
                ZendeskSupportManager.trackEvent(
                    "inside_click", orderId,faqType)
            } else {
                val paramsss = Bundle()
                paramsss.putString("fcmpush_msg_id", messageId)
                paramsss.putString("wo_id", orderId)
                paramsss.putString("from_user", name)
                paramsss.putString("unique_id", uniqueId)
                StatisticsReporter.logFirebaseEvent("app_inside_push_click", paramsss)
            }
            if(ZendeskSupportManager.getTicketType(subject) ==
                TicketInfo.TicketType.OrderConfirm) {
                subject.substringBefore(" ")
            }
            ZendeskSupportManager.openSupportPage(
                activity,
                orderId,
                "inside_push",
                null,
                null,
                null,
                null,
                isClearTop = true,
            )

            // The timer is cancelled before closing so it cannot later run closeCallback and
            // cancel the notification for a popup already removed.
            cancelTimer()
            closeCallback(activityKey, orderId)
        }, 1000)

        rootView.findViewById<View>(R.id.app_iv_zendesk_close).setOnSingleClickListener({
            val params = Bundle()
            params.putString("type", "app_inside_push_close")
            params.putString("fcmpush_msg_id", messageId)
            params.putString("wo_id", orderId)
            StatisticsReporter.logFirebaseEvent("button_click", params)

            cancelTimer()
            closeCallback(activityKey, orderId)
            // Unlike a tap on the body, closing also cancels the order's notification.
            ZendeskSupportManager.cancelNotification(orderId)
        }, 1000L)

        // requireNotNull makes construction fail at once if the layout lacks any of these views.
        avatarView = requireNotNull(rootView.findViewById<ImageView>(R.id.app_iv_zendesk_icon))
        titleView = requireNotNull(rootView.findViewById<TextView>(R.id.app_tv_zendesk_title))
        contentView = requireNotNull(rootView.findViewById<TextView>(R.id.app_tv_zendesk_content))
    }


    /**
     * Can be called repeatedly; after the first call the timer is null and nothing more happens.
     */
    fun cancelTimer() {
        dismissTimer?.cancel()
        dismissTimer = null
    }

    /** The activity is going away: its popup window goes with it, so only the timer is stopped. */
    fun dismiss() = cancelTimer()
}
