/*
 * Ignores ticks; when the timeout ends, it cancels the popup order's notification and closes the
 * popup through its close callback.
 */
package app.support2

import android.os.CountDownTimer
import app.support.ZendeskSupportManager

class PopupDismissTimer constructor(val popup: ZendeskPopupView, timeout: Long) : CountDownTimer(timeout, 1000) {
    override fun onTick(millisUntilFinished: Long) = Unit

    override fun onFinish() {
        ZendeskSupportManager.cancelNotification(popup.orderId)
        popup.closeCallback(popup.activityKey, popup.orderId)
    }
}
