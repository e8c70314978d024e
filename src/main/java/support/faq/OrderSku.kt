package support.faq

import com.fenreto.feature.support.network.response.OrderSkuData

/**
 * Order SKU information class
 *
 * Represents a SKU in an order with its name, property description and quantity;
 * built from server-side order data (OrderSkuData).
 */

class OrderSku(
    val orderId: String,
    val name: String,
    val variants: String,
    val quantity: Int
) {
    /**
     * Null input gives an empty list. If any SKU lacks imageUrl, productTitle or amount, the
     * result is null and every SKU is lost.
     */
    companion object {
        /**
         * Converts the server's order SKU data list into an OrderSku list
         *
         * - a null [sku] gives an empty list
         * - the values of each SKU's skuProperties are joined with commas
         *
         * [sku] SKU data list, may be null
         * returns the parsed OrderSku list, or null if parsing fails
         */
        fun parseSkus(sku: List<OrderSkuData>?): ArrayList<OrderSku>? = try {
            val skuList = ArrayList<OrderSku>()
            sku?.forEach { kot ->
                var skuProperties = ""
                // index only marks the first value, so no leading comma is written.
                var index = 0
                // Values are joined in iteration order, so "Red" and "XL" give "Red,XL"; no
                // properties give an empty string.
                kot.skuProperties?.forEach { entry ->
                    skuProperties += if (index == 0) "${entry.value}" else ",${entry.value}"
                    index++
                }
                skuList.add(OrderSku(kot.imageUrl!!, kot.productTitle!!, skuProperties, kot.amount!!.toInt()))
            }
            skuList
        } catch (e: Throwable) {
            null
        }
    }

}
