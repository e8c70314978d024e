package support.ui

import com.fenreto.feature.support.support.SupportPresenter

internal class ProductCardMetaDataContinuation(
    private val presenter: SupportPresenter,
) {
    /**
     * Sends product card metadata with a null argument and returns the presenter's result
     * unchanged.
     */
    suspend fun invokeSuspend(): Any? {
        return presenter.sendProductCardMetaData(null)
    }
}
