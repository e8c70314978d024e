package com.fenreto.feature.support.network.response

import java.io.Serializable
import com.squareup.moshi.JsonClass

/**
 * All fields are nullable. tagUiData is a var, so it can be set after parsing, and it is also read
 * and written under its own key.
 */
@JsonClass(generateAdapter = true)
data class OrderSkuData(
    val amount: Long?,
    val image_url: String?,
    val order_no: String?,
    val product_code: Long?,
    val product_id: Long?,
    val product_status: Long?,
    val product_stock: Long?,
    val product_title: String?,
    val refund_amount: Long?,
    val reseller_refund: Long?,
    val sku_id: Long?,
    val sku_properties: Map<String, String>?,
    val status: Long?,
    val status_description: String?,
    val unit_price: Long?,
    var tagUiData: OrderData?,
) : Serializable
