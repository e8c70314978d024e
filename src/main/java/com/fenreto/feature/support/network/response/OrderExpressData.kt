/*
 * Holds one order's shipping details: express name and number, tracking records, a started flag,
 * and creation and pickup times. Every field is nullable, and the class is Serializable so
 * instances can pass through Java serialization.
 */
package com.fenreto.feature.support.network.response

import java.io.Serializable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderExpressData(
    val createdTime: Long?,
    val expressName: String?,
    val expressNo: String?,
    val records: List<OrderRecord>?,
    val started: Boolean?,
    val pickupTime: Long?,
) : Serializable {

    // Lists the fields under their JSON key names.
    override fun toString(): String =
        "OrderExpressData(created_time=$createdTime, express_name=$expressName, express_no=$expressNo, " +
            "records=$records, started=$started, pickup_time=$pickupTime)"
}
