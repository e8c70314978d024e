package com.fenreto.feature.support.network.response

import java.io.Serializable
import com.squareup.moshi.JsonClass

/**
 * OrderDataJsonAdapter maps the snake_case JSON keys to these properties. Only id is required.
 * Java serialization needs every nested type to be Serializable too. voucherIds is an array, so
 * equals compares it by reference.
 */
@JsonClass(generateAdapter = true)
data class OrderData(
    val id: Long,
    val combinedKey: String?,
    val codAdminFee: Long?,
    val codAdminFeeIsValid: Boolean?,
    val codAdminFeeMessage: String?,
    val codComplaintMessage: String?,
    val codPrice: String?,
    val createdTime: Long?,
    val deliveredTime: Long?,
    val discountPrice: Long?,
    val estimatedSettlmentTime: Long?,
    val groupKey: String?,
    val isCombinedOrder: Boolean?,
    val logisticsDiscount: Long?,
    val logisticsPrice: Long?,
    val orderExpressInfo: OrderExpressData?,
    val orderPayment: OrderPayment?,
    val orderSku: List<OrderSkuData>?,
    val payTogetherCombinedKeys: Map<String, String>?,
    val productDiscount: Long?,
    val productPrice: Long?,
    val receiverLocation: LocationData?,
    val senderLocation: LocationData?,
    val settlementStatus: Long?,
    val shop: ShopData?,
    val source: Long?,
    val status: Long?,
    val statusDescription: String?,
    val subStatus: Long?,
    val totalDiscountPrice: Long?,
    val totalLogisticsDiscount: Long?,
    val totalLogisticsPrice: Long?,
    val totalPrice: Long?,
    val totalProductDiscount: Long?,
    val totalProductPrice: Long?,
    val userPaymentType: Long?,
    val vendorId: String?,
    val voucherIds: Array<Long?>?,
    val hasComplaint: Boolean?
) : Serializable
