/*
 * Parses an order card from JSON into an OrderInfo with its SKU lines and an optional price code.
 * fromJson reads the fields and hands them to create, which rejects an order without SKUs and
 * reformats the total. The private constructor makes create the only way to build one.
 */
package app.chat

import java.util.Locale
import org.json.JSONObject

class OrderInfo private constructor(
    val serviceUrl: String,
    val targetUrl: String,
    val skuList: List<OrderSku>,
    val orderId: String,
    val totalPrice: String,
    val orderDate: String,
    val priceCode: PriceCode?
) {
    class OrderSku(val iconUrl: String, val title: String, val desc: String, val number: Int) {

    }

    class PriceCode(val netPrice: String, val sellPrice: String) {

    }

    companion object {
        fun create(
            serviceUrl: String,
            targetUrl: String,
            orderId: String,
            totalPrice: String,
            orderDate: String,
            skuList: List<OrderSku>,
            priceCode: PriceCode?
        ): OrderInfo? {
            // An empty SKU list, including an empty order_sku_list array, yields null.
            if (skuList.isEmpty()) {
                return null
            }
            // Regroups the digits with '.' as the thousands separator
            val text = totalPrice.replace(".", "")
            // Example: "1234567" parses to 1234567, formats to "1,234,567" and ends as
            // "1.234.567". Text that is not a whole number, such as "" or "12,5", throws and falls
            // back to the raw total, whose commas are still turned into dots below.
            val result = try {
                String.format(Locale.US, "%,d", text.toLong())
            } catch (t: Throwable) {
                totalPrice
            }
            return OrderInfo(
                serviceUrl = serviceUrl,
                targetUrl = targetUrl,
                skuList = skuList,
                orderId = orderId,
                totalPrice = result.replace(",", "."),
                orderDate = orderDate,
                priceCode = priceCode
            )
        }

        fun fromJson(jsonObj: JSONObject): OrderInfo? {
            val targetUrl = jsonObj.optString("order_url")
            val serviceUrl = jsonObj.optString("order_service_url")
            val orderId = jsonObj.optString("order_id")
            val totalPrice = jsonObj.optString("order_total")
            val orderDate = jsonObj.optString("order_date_time")
            // A missing or non-array order_sku_list returns null at once.
            val skuArray = jsonObj.optJSONArray("order_sku_list") ?: return null
            val skuList = arrayListOf<OrderSku>()
            for (i in 0 until skuArray.length()) {
                // getJSONObject throws JSONException if an element is not an object, so one bad
                // entry aborts the whole parse; optInt gives 0 for a missing sku_number.
                val item = skuArray.getJSONObject(i)
                val skuIcon = item.optString("sku_icon")
                val skuTitle = item.optString("sku_title")
                val skuDesc = item.optString("sku_desc")
                val skuNumber = item.optInt("sku_number")
                skuList.add(OrderSku(skuIcon, skuTitle, skuDesc, skuNumber))
            }
            val jsonCode = jsonObj.optJSONObject("order_code")
            // A PriceCode exists only when order_code is an object; its prices are kept as raw
            // strings.
            val priceCode = if (jsonCode == null) {
                null
            } else {
                val netPrice = jsonCode.optString("code_net_price")
                val sellPrice = jsonCode.optString("code_sell_price")
                PriceCode(netPrice, sellPrice)
            }
            return create(
                serviceUrl = serviceUrl,
                targetUrl = targetUrl,
                orderId = orderId,
                totalPrice = totalPrice,
                orderDate = orderDate,
                skuList = skuList,
                priceCode = priceCode
            )
        }
    }
}
