/*
 * Rates a message optimistically. The score is written into message.retries and the adapter row is
 * redrawn before the presenter's rateTicket call. If that call fails, the old value is restored
 * and the row redrawn again. Either way, a failure or success toast follows.
 */
package support.ui

import app.chat.Message2
import app.resources.R.string as StringRes
import popup.PopupDialog
import androidx.lifecycle.lifecycleScope
import com.fenreto.feature.support.support.SupportActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Starts [rateSubmit] on the screen's lifecycle scope; for callers outside coroutines. */
fun launchRateSubmit(message: Message2, score: Int, activity: SupportActivity, position: Int, link: String): Job =
    activity.lifecycleScope.launch { rateSubmit(message, score, activity, position, link) }

suspend fun rateSubmit(
    message: Message2,
    score: Int,
    activity: SupportActivity,
    position: Int,
    link: String
) {
    // Kept so that a failed rating can put the row back exactly as it was.
    val oldScore = message.retries
    message.retries = score

    // The row is redrawn before the network call, so the new score shows while rateTicket is still
    // pending.
    activity.adapter.setItem(position, message)

    val success = activity.presenter.rateTicket(link, message)

    if (!success) {
        // Roll back the optimistic update.
        message.retries = oldScore
        activity.adapter.setItem(position, message)

        val dialog = PopupDialog.create(
            activity,
            activity.getString(StringRes.support_dialog_rate_failed_toast),
            0
        )
        // Any exception from showing the toast is swallowed, so it cannot undo or interrupt the
        // rating result.
        try {
            dialog.toast.show()
        } catch (e: Throwable) {
        }
    } else {
        val dialog = PopupDialog.create(
            activity,
            activity.getString(StringRes.support_dialog_rate_success_toast),
            0
        )
        try {
            dialog.toast.show()
        } catch (e: Throwable) {
        }
    }
}
