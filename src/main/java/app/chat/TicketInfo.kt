/*
 * Parses a ticket from JSON into TicketInfo, turning the ticket_type string into a TicketType
 * through fromValue. Unlike the order and product parsers, create and fromJson never return null:
 * missing keys become empty strings, a missing sub list becomes empty, and an unrecognized type is
 * kept as Unknown.
 */
package app.chat

import org.json.JSONObject

class TicketInfo(
    val objectId: String,
    val productShopId: String,
    val ticketType: TicketType,
    val subList: List<String>,
    val paramsJson: String,
) {
    sealed class TicketType(val value: String) {
        companion object {
            /**
             * Null or blank input gives Empty; otherwise the match is exact and case-sensitive, so
             * "Order" maps to Unknown("Order") rather than Order. Empty's own "" is never reached
             * by the when, since blank input returns earlier.
             */
            fun fromValue(value: String?): TicketType {
                return if (value == null || value.isBlank()) {
                    Empty
                } else {
                    when (value) {
                        WithinThreeDays.value -> WithinThreeDays
                        Product.value -> Product
                        Order.value -> Order
                        Other.value -> Other
                        RealPic.value -> RealPic
                        AfterSales.value -> AfterSales
                        OrderConfirm.value -> OrderConfirm
                        Announce.value -> Announce
                        else -> Unknown(value)
                    }
                }
            }
        }

        /**
         * Each check compares against a singleton object; fromValue never wraps a known string in
         * Unknown, so these checks hold for parsed types.
         */
        fun isWithinThreeDays(): Boolean = this == WithinThreeDays
        fun isProduct(): Boolean = this == Product
        fun isOrder(): Boolean = this == Order

        object Empty : TicketType("")
        object Product : TicketType("product")
        object Order : TicketType("order")
        object WithinThreeDays : TicketType("within_3_days")
        object AfterSales : TicketType("after_sales")
        object Announce : TicketType("announce")
        object OrderConfirm : TicketType("order_confirm")
        object Other : TicketType("other")
        object RealPic : TicketType("real_pic")
        /**
         * Being a data class, two Unknowns with the same string are equal, and each keeps the raw
         * value.
         */
        data class Unknown(val string: String) : TicketType(string)
    }

    companion object {

        fun create(
            objectId: String,
            productShopId: String,
            ticketType: String,
            subList: List<String>,
            paramsJson: String
        ): TicketInfo {
            val type = TicketType.fromValue(ticketType)
            return TicketInfo(
                objectId = objectId,
                productShopId = productShopId,
                ticketType = type,
                subList = subList,
                paramsJson = paramsJson
            )
        }

        fun fromJson(jsonObj: JSONObject): TicketInfo {
            val objectId = jsonObj.optString("ticket_object")
            val productShopId = jsonObj.optString("product_shop_id")
            val type = jsonObj.optString("ticket_type")
            // Blank entries are dropped and a missing ticket_sub_list gives an empty list, so
            // subList never holds blank strings.
            val subList = jsonObj.optJSONArray("ticket_sub_list")?.let { arr ->
                ArrayList<String>().apply {
                    for (i in 0 until arr.length()) {
                        val item = arr.optString(i)
                        if (!item.isBlank()) {
                            add(item)
                        }
                    }
                }
            } ?: emptyList()
            // Read with optString, so an object value is stored as its JSON text and a missing key
            // as "".
            val paramsJson = jsonObj.optString("ticket_params")
            return create(
                objectId = objectId,
                productShopId = productShopId,
                ticketType = type,
                subList = subList,
                paramsJson = paramsJson
            )
        }
    }
}
