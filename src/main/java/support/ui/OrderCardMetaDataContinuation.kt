package support.ui

import com.fenreto.feature.support.support.SupportPresenter

internal class OrderCardMetaDataContinuation(
    private val presenter: SupportPresenter,
) {
    /**
     * Sends the card of the ticket's own order and returns the presenter's result unchanged.
     */
    suspend fun invokeSuspend(): Any? {
        return presenter.loadOrderCard(presenter.taskId ?: "")
    }
}
