package support.ui

import com.fenreto.feature.support.support.SupportPresenter

internal class ProductCardMetaDataContinuation(
    private val presenter: SupportPresenter,
) {
    /**
     * Sends the card of the ticket's own product and returns the presenter's result unchanged.
     */
    suspend fun invokeSuspend(): Any? {
        return presenter.loadProductCard(presenter.taskId ?: "")
    }
}
