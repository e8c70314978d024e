/*
 * Converts between the JSON object for one order and OrderData with Moshi, reading each known key
 * into a local and building OrderData once the object closes. The options table maps each key name
 * to an index that selects a when branch, so the table order and the branch numbers must stay in
 * step. Nested objects, lists, maps and arrays go to adapters taken from the injected Moshi
 * instance at construction, and several keys share one adapter. Only "id" is required: both an
 * explicit null and an absent id throw, while every other key may be missing or null.
 */
package com.fenreto.feature.support.network.response

import java.util.Objects
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class OrderDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OrderData>() {

    /**
     * The position of each name here is the number matched in fromJson; for example, "cod_price"
     * is index 6 and lands in codPrice. Adding or removing a name shifts every later index, so the
     * branches must be renumbered with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "combined_key",
        "cod_admin_fee", "cod_admin_fee_is_valid", "cod_admin_fee_message",
        "cod_complaint_message", "cod_price", "created_time", "delivered_time", "discount_price",
        "estimated_settlment_time", "group_key", "is_combined_order", "logistics_discount",
        "logistics_price", "order_express_info", "order_payment", "order_sku",
        "pay_together_combined_keys", "product_discount", "product_price", "receiver_location",
        "sender_location", "settlement_status", "shop", "source", "status", "status_description",
        "sub_status", "total_discount_price", "total_logistics_discount", "total_logistics_price",
        "total_price", "total_product_discount", "total_product_price", "user_payment_type",
        "vendor_id", "voucher_ids", "has_complaint")

    /**
     * Built from the primitive Long class and used only for the required id.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "id")

    /**
     * One instance serves every string key, not only "combined_key"; the name passed here is just
     * the label given to Moshi, and every result is stored in a nullable local.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "combined_key")

    /**
     * javaObjectType asks for boxed java.lang.Long, so this adapter accepts JSON null; it is
     * shared by all optional numeric keys such as times, prices and statuses.
     */
    private val longAdapterOrNull: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "cod_admin_fee")

    /**
     * Boxed Boolean, shared by the three optional flags cod_admin_fee_is_valid, is_combined_order
     * and has_complaint.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "cod_admin_fee_is_valid")

    private val orderExpressDataToAdapter: JsonAdapter<OrderExpressData?> =
        moshi.adapter(OrderExpressData::class.java, emptySet(), "order_express_info")

    private val orderPaymentToAdapter: JsonAdapter<OrderPayment?> =
        moshi.adapter(OrderPayment::class.java, emptySet(), "order_payment")

    /**
     * Resolved as a generic List of OrderSkuData, so Moshi supplies a collection adapter that
     * hands each element to the OrderSkuData adapter.
     */
    private val orderSkuDataAdapter: JsonAdapter<List<OrderSkuData>?> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, OrderSkuData::class.java), emptySet(), "order_sku")

    /**
     * Map type with String keys and String values, used only for pay_together_combined_keys.
     */
    private val payTogetherCombinedKeysAdapter: JsonAdapter<Map<String, String>?> =
        moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java, String::class.java), emptySet(), "pay_together_combined_keys")

    /**
     * Used for both receiver_location and sender_location.
     */
    private val locationDataAdapter: JsonAdapter<LocationData?> =
        moshi.adapter(LocationData::class.java, emptySet(), "receiver_location")

    private val shopDataAdapter: JsonAdapter<ShopData?> =
        moshi.adapter(ShopData::class.java, emptySet(), "shop")

    /**
     * Array type whose element is boxed Long, so voucher_ids decodes to Array<Long?> rather than a
     * primitive long array.
     */
    private val longArrayOfLongAdapter: JsonAdapter<Array<Long?>?> =
        moshi.adapter(Util.GenericArrayTypeImpl(Long::class.javaObjectType), emptySet(), "voucher_ids")

    /**
     * Consumes exactly one JSON object from the reader. Every local starts null, so any key left
     * out of the payload stays null in the result. A key that appears twice keeps the value read
     * last, because each branch just reassigns.
     */
    override fun fromJson(reader: JsonReader): OrderData? {
        reader.beginObject()
        var id: Long? = null
        var combinedKey: String? = null
        var codAdminFee: Long? = null
        var codAdminFeeIsValid: Boolean? = null
        var codAdminFeeMessage: String? = null
        var codComplaintMessage: String? = null
        var codPrice: String? = null
        var createdTime: Long? = null
        var deliveredTime: Long? = null
        var discountPrice: Long? = null
        var estimatedSettlmentTime: Long? = null
        var groupKey: String? = null
        var isCombinedOrder: Boolean? = null
        var logisticsDiscount: Long? = null
        var logisticsPrice: Long? = null
        var orderExpressInfo: OrderExpressData? = null
        var orderPayment: OrderPayment? = null
        var orderSku: List<OrderSkuData>? = null
        var payTogetherCombinedKeys: Map<String, String>? = null
        var productDiscount: Long? = null
        var productPrice: Long? = null
        var receiverLocation: LocationData? = null
        var senderLocation: LocationData? = null
        var settlementStatus: Long? = null
        var shop: ShopData? = null
        var source: Long? = null
        var status: Long? = null
        var statusDescription: String? = null
        var subStatus: Long? = null
        var totalDiscountPrice: Long? = null
        var totalLogisticsDiscount: Long? = null
        var totalLogisticsPrice: Long? = null
        var totalPrice: Long? = null
        var totalProductDiscount: Long? = null
        var totalProductPrice: Long? = null
        var userPaymentType: Long? = null
        var vendorId: String? = null
        var voucherIds:  Array<Long?>? = null
        var hasComplaint: Boolean? = null
        while (reader.hasNext()) {
            // selectName matches the next name against options and returns its index, or returns
            // -1 without consuming the name when the name is not listed.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped: skipName consumes the unmatched name and skipValue
                    // consumes its whole value, including nested objects or arrays, so the loop
                    // stays aligned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = longAdapter.fromJson(reader)
                    // A present but null id fails here, so it is not mistaken for a missing key.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> combinedKey = stringAdapter.fromJson(reader)
                2 -> codAdminFee = longAdapterOrNull.fromJson(reader)
                3 -> codAdminFeeIsValid = booleanAdapter.fromJson(reader)
                4 -> codAdminFeeMessage = stringAdapter.fromJson(reader)
                5 -> codComplaintMessage = stringAdapter.fromJson(reader)
                6 -> codPrice = stringAdapter.fromJson(reader)
                7 -> createdTime = longAdapterOrNull.fromJson(reader)
                8 -> deliveredTime = longAdapterOrNull.fromJson(reader)
                9 -> discountPrice = longAdapterOrNull.fromJson(reader)
                10 -> estimatedSettlmentTime = longAdapterOrNull.fromJson(reader)
                11 -> groupKey = stringAdapter.fromJson(reader)
                12 -> isCombinedOrder = booleanAdapter.fromJson(reader)
                13 -> logisticsDiscount = longAdapterOrNull.fromJson(reader)
                14 -> logisticsPrice = longAdapterOrNull.fromJson(reader)
                15 -> orderExpressInfo = orderExpressDataToAdapter.fromJson(reader)
                16 -> orderPayment = orderPaymentToAdapter.fromJson(reader)
                17 -> orderSku = orderSkuDataAdapter.fromJson(reader)
                18 -> payTogetherCombinedKeys = payTogetherCombinedKeysAdapter.fromJson(reader)
                19 -> productDiscount = longAdapterOrNull.fromJson(reader)
                20 -> productPrice = longAdapterOrNull.fromJson(reader)
                21 -> receiverLocation = locationDataAdapter.fromJson(reader)
                22 -> senderLocation = locationDataAdapter.fromJson(reader)
                23 -> settlementStatus = longAdapterOrNull.fromJson(reader)
                24 -> shop = shopDataAdapter.fromJson(reader)
                25 -> source = longAdapterOrNull.fromJson(reader)
                26 -> status = longAdapterOrNull.fromJson(reader)
                27 -> statusDescription = stringAdapter.fromJson(reader)
                28 -> subStatus = longAdapterOrNull.fromJson(reader)
                29 -> totalDiscountPrice = longAdapterOrNull.fromJson(reader)
                30 -> totalLogisticsDiscount = longAdapterOrNull.fromJson(reader)
                31 -> totalLogisticsPrice = longAdapterOrNull.fromJson(reader)
                32 -> totalPrice = longAdapterOrNull.fromJson(reader)
                33 -> totalProductDiscount = longAdapterOrNull.fromJson(reader)
                34 -> totalProductPrice = longAdapterOrNull.fromJson(reader)
                35 -> userPaymentType = longAdapterOrNull.fromJson(reader)
                36 -> vendorId = stringAdapter.fromJson(reader)
                37 -> voucherIds = longArrayOfLongAdapter.fromJson(reader)
                38 -> hasComplaint = booleanAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // An id that never appeared fails after the object is closed; for example, {"status": 3}
        // ends with id still null and throws missingProperty.
        if (id == null) {
            throw Util.missingProperty("id", "id", reader)
        }

        // Arguments are positional, so this order must match the OrderData constructor; after the
        // check above, id is smart-cast to Long.
        return OrderData(
            id, combinedKey, codAdminFee, codAdminFeeIsValid, codAdminFeeMessage,
            codComplaintMessage, codPrice, createdTime, deliveredTime, discountPrice,
            estimatedSettlmentTime, groupKey, isCombinedOrder, logisticsDiscount, logisticsPrice,
            orderExpressInfo, orderPayment, orderSku, payTogetherCombinedKeys, productDiscount,
            productPrice, receiverLocation, senderLocation, settlementStatus, shop, source, status,
            statusDescription, subStatus,
            totalDiscountPrice, totalLogisticsDiscount, totalLogisticsPrice, totalPrice,
            totalProductDiscount, totalProductPrice, userPaymentType, vendorId, voucherIds, hasComplaint
        )
    }

    /**
     * Writes a name for each of the 39 keys in the same order as options, each through the adapter
     * used to read it. Whether null values are emitted is left to the writer's serializeNulls
     * setting, and a null OrderData is rejected before anything is written.
     */
    override fun toJson(writer: JsonWriter, value_: OrderData?) {
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        // The check above already guarantees a non-null value, so the !! only narrows the type.
        val data = value_!!
        longAdapter.toJson(writer, data.id)
        writer.name("combined_key")
        stringAdapter.toJson(writer, data.combinedKey)
        writer.name("cod_admin_fee")
        longAdapterOrNull.toJson(writer, data.codAdminFee)
        writer.name("cod_admin_fee_is_valid")
        booleanAdapter.toJson(writer, data.codAdminFeeIsValid)
        writer.name("cod_admin_fee_message")
        stringAdapter.toJson(writer, data.codAdminFeeMessage)
        writer.name("cod_complaint_message")
        stringAdapter.toJson(writer, data.codComplaintMessage)
        writer.name("cod_price")
        stringAdapter.toJson(writer, data.codPrice)
        writer.name("created_time")
        longAdapterOrNull.toJson(writer, data.createdTime)
        writer.name("delivered_time")
        longAdapterOrNull.toJson(writer, data.deliveredTime)
        writer.name("discount_price")
        longAdapterOrNull.toJson(writer, data.discountPrice)
        writer.name("estimated_settlment_time")
        longAdapterOrNull.toJson(writer, data.estimatedSettlmentTime)
        writer.name("group_key")
        stringAdapter.toJson(writer, data.groupKey)
        writer.name("is_combined_order")
        booleanAdapter.toJson(writer, data.isCombinedOrder)
        writer.name("logistics_discount")
        longAdapterOrNull.toJson(writer, data.logisticsDiscount)
        writer.name("logistics_price")
        longAdapterOrNull.toJson(writer, data.logisticsPrice)
        writer.name("order_express_info")
        orderExpressDataToAdapter.toJson(writer, data.orderExpressInfo)
        writer.name("order_payment")
        orderPaymentToAdapter.toJson(writer, data.orderPayment)
        writer.name("order_sku")
        orderSkuDataAdapter.toJson(writer, data.orderSku)
        writer.name("pay_together_combined_keys")
        payTogetherCombinedKeysAdapter.toJson(writer, data.payTogetherCombinedKeys)
        writer.name("product_discount")
        longAdapterOrNull.toJson(writer, data.productDiscount)
        writer.name("product_price")
        longAdapterOrNull.toJson(writer, data.productPrice)
        writer.name("receiver_location")
        locationDataAdapter.toJson(writer, data.receiverLocation)
        writer.name("sender_location")
        locationDataAdapter.toJson(writer, data.senderLocation)
        writer.name("settlement_status")
        longAdapterOrNull.toJson(writer, data.settlementStatus)
        writer.name("shop")
        shopDataAdapter.toJson(writer, data.shop)
        writer.name("source")
        longAdapterOrNull.toJson(writer, data.source)
        writer.name("status")
        longAdapterOrNull.toJson(writer, data.status)
        writer.name("status_description")
        stringAdapter.toJson(writer, data.statusDescription)
        writer.name("sub_status")
        longAdapterOrNull.toJson(writer,data.subStatus)
        writer.name("total_discount_price")
        longAdapterOrNull.toJson(writer, data.totalDiscountPrice)
        writer.name("total_logistics_discount")
        longAdapterOrNull.toJson(writer, data.totalLogisticsDiscount)
        writer.name("total_logistics_price")
        longAdapterOrNull.toJson(writer, data.totalLogisticsPrice)
        writer.name("total_price")
        longAdapterOrNull.toJson(writer, data.totalPrice)
        writer.name("total_product_discount")
        longAdapterOrNull.toJson(writer, data.totalProductDiscount)
        writer.name("total_product_price")
        longAdapterOrNull.toJson(writer, data.totalProductPrice)
        writer.name("user_payment_type")
        longAdapterOrNull.toJson(writer, data.userPaymentType)
        writer.name("vendor_id")
        stringAdapter.toJson(writer, data.vendorId)
        writer.name("voucher_ids")
        longArrayOfLongAdapter.toJson(writer, data.voucherIds)
        writer.name("has_complaint")
        booleanAdapter.toJson(writer, data.hasComplaint)
        writer.endObject()
    }

    /**
     * Fixed text returned when the adapter itself is printed.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(OrderData)"
    }
}
