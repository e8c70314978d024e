/*
 * Line-item data for one SKU in an order: amounts, product details, status text and a free-form
 * property map, all nullable. tagUiData is the only var, so it can be changed after parsing.
 */
package com.fenreto.feature.support.network.response

import java.io.Serializable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderSkuData(
    val amount: Long?,
    val imageUrl: String?,
    val orderNo: String?,
    val productCode: Long?,
    val productId: Long?,
    val productStatus: Long?,
    val productStock: Long?,
    val productTitle: String?,
    val refundAmount: Long?,
    val resellerRefund: Long?,
    val skuId: Long?,
    val skuProperties: Map<String, String>?,
    val status: Long?,
    val statusDescription: String?,
    val unitPrice: Long?,
    var tagUiData: OrderData?,
) : Serializable
