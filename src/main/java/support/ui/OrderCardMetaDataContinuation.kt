package support.ui

import com.fenreto.feature.support.support.SupportPresenter

internal class OrderCardMetaDataContinuation(
    private val presenter: SupportPresenter,
) {
    /**
     * Sends order card metadata with a null argument and returns the presenter's result unchanged.
     */
    suspend fun invokeSuspend(): Any? {
        return presenter.sendOrderCardMetaData(null)
    }
}
