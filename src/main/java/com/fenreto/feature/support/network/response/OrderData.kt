package com.fenreto.feature.support.network.response

import java.io.Serializable
import com.squareup.moshi.JsonClass

/**
 * Property names are snake_case so the generated adapter reads matching JSON keys directly, and
 * renaming one changes the key it reads. Only id is required. Java serialization needs every
 * nested type to be Serializable too. voucher_ids is an array, so equals compares it by reference.
 */
@JsonClass(generateAdapter = true)
data class OrderData(
    val id: Long,
    val combined_key: String?,
    val cod_admin_fee: Long?,
    val cod_admin_fee_is_valid: Boolean?,
    val cod_admin_fee_message: String?,
    val cod_complaint_message: String?,
    val cod_price: String?,
    val created_time: Long?,
    val delivered_time: Long?,
    val discount_price: Long?,
    val estimated_settlment_time: Long?,
    val group_key: String?,
    val is_combined_order: Boolean?,
    val logistics_discount: Long?,
    val logistics_price: Long?,
    val order_express_info: OrderExpressData?,
    val order_payment: OrderPayment?,
    val order_sku: List<OrderSkuData>?,
    val pay_together_combined_keys: Map<String, String>?,
    val product_discount: Long?,
    val product_price: Long?,
    val receiver_location: LocationData?,
    val sender_location: LocationData?,
    val settlement_status: Long?,
    val shop: ShopData?,
    val source: Long?,
    val status: Long?,
    val status_description: String?,
    val sub_status: Long?,
    val total_discount_price: Long?,
    val total_logistics_discount: Long?,
    val total_logistics_price: Long?,
    val total_price: Long?,
    val total_product_discount: Long?,
    val total_product_price: Long?,
    val user_payment_type: Long?,
    val vendor_id: String?,
    val voucher_ids: Array<Long>?,
    val has_complaint: Boolean?
) : Serializable
