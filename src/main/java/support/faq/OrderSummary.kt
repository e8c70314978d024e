/*
 * Builds an order card for a FAQ step from server OrderData. fromOrderData derives the page and
 * admin links from combinedKey, converts the SKU list through OrderSku.parseSkus, and adds a
 * payment link only for payment type 3. Any failure while building makes the whole summary null,
 * except a failed payment link, which only leaves link null.
 */
package support.faq

import com.fenreto.feature.support.network.response.OrderData
import appcontext.AppContextHolder

class OrderSummary(
    /** Order detail page link */
    val url: String,

    /** All SKUs in the order */
    val skus: List<OrderSku>?,

    /** Order unique identifier */
    val orderId: String,

    val createdAt: String,

    val statusText: String,

    /** Set only when the payment type is 3, otherwise null */
    val link: OrderLink?,

    /** Admin order list link */
    val detailUrl: String
) {
    companion object {
        fun fromOrderData(data: OrderData?): OrderSummary? = try {
            val baseurl = AppContextHolder.baseUrl()
            OrderSummary(
                "${baseurl}/webapp/order_detail?order_id=${data!!.combinedKey}&from=faq&page_params=faq",
                OrderSku.parseSkus(data.orderSku)!!,
                data.combinedKey!!,
                "${data.totalPrice}",
                "${data.createdTime}",
                try {
                    // This inner try keeps a null or non-numeric codPrice, or a null totalPrice,
                    // from discarding the whole summary.
                    val paymentType = data.userPaymentType;
                    if (paymentType != null && paymentType == 3L) {
                        val ue = data.codPrice!!.toLong()
                        // Puts codPrice minus totalPrice in the first field and the raw codPrice
                        // in the second, so "150" and 100 give "50" and "150".
                        val needpay = (ue - data.totalPrice!!).toString()
                        OrderLink("$needpay", data.codPrice)
                    } else null
                } catch (e: Throwable) {
                    null
                },
                if (AppContextHolder.isTest()) "https://test.admin.store.example/#/orders/list?combined_key=${data.combinedKey} "
                else "https://admin.store.example/#/orders/list?combined_key=${data.combinedKey} "
            )
        } catch (e: Throwable) {
            // Reached on null data, a null combinedKey or a null result from parseSkus.
            null
        }
    }
}
