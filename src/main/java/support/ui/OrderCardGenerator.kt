/*
 * Loads the order data for the id on the IO dispatcher and hands the resulting card to the
 * presenter. When the lookup returns null, nothing is sent.
 */
package support.ui

import com.fenreto.feature.support.support.SupportPresenter
import faq.FaqFlowResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun generateOrderCard(presenter: SupportPresenter, orderId: String) {
    val orderCard = withContext(Dispatchers.IO) {
        FaqFlowResolver.instance.fetchOrderData(orderId)
    } ?: return
    presenter.sendOrderCard(orderCard)
}
