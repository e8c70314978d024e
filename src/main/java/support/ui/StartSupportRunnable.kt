package support.ui

import com.fenreto.feature.support.support.SupportPresenter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class StartSupportRunnable(private val presenter: SupportPresenter, private val message: String, private val resellerKey: String, private val orderNo: String, private val orderItem: String?, private val orderTitle: String?) : Runnable {
    override fun run() {
        if (!presenter.isLoading.get()) return
        if (message.isBlank()) {
            return
        } else if (!presenter.running) {
            presenter.running = true
            MainScope().launch {
                startSupportCoroutine(presenter, message, resellerKey, orderNo, orderItem, orderTitle)
            }
        }
    }
}
