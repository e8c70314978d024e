package support.ui

import com.fenreto.feature.support.support.SupportActivity
import kotlinx.coroutines.delay

// Polls until the ticket subject is known and the order data has been loaded.
suspend fun fetchOrderData(activity: SupportActivity) {
    // Exits only for a non-order subject, a blank productId or loaded order data; otherwise
    // retries every 2000 ms.
    while (true) {
        val subject = activity.subjectType
        // A null productId counts as blank and ends polling.
        val productId = activity.productId ?: ""
        if (!subject.isOrder() || productId.isBlank()) {
            return
        }
        if (activity.orderData != null) {
            return
        }
        activity.orderData = activity.presenter.fetchOrderData(productId)
        if (activity.orderData == null) {
            delay(2000L)
        }
    }
}
