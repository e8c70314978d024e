package support.ui

import com.fenreto.feature.support.support.SupportPresenter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Asks for a person on the presenter's ticket: [message] is the ticket type, [resellerKey] the
 * target (product or order id), [orderNo] the user id, [orderItem] the custom fields and
 * [orderTitle] the shop id. Nothing starts outside a live session, for a blank type or while a
 * request is running.
 */
class StartSupportRunnable(private val presenter: SupportPresenter, private val message: String, private val resellerKey: String, private val orderNo: String, private val orderItem: String?, private val orderTitle: String?) : Runnable {
    override fun run() {
        if (!presenter.isLoading.get()) return
        if (message.isBlank()) {
            return
        } else if (!presenter.running) {
            presenter.running = true
            MainScope().launch {
                SwitchToManualCoroutine2(presenter, message, orderItem, resellerKey, orderNo, orderTitle ?: "").run()
            }
        }
    }
}
