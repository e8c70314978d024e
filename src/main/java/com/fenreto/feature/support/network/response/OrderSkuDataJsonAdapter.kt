/*
 * Maps OrderSkuData to and from a JSON object with sixteen keys, mostly snake_case, with tagUiData
 * kept as camelCase. fromJson walks the object once and uses the index from selectName to pick
 * which local to fill and which delegate adapter to call. Keys that never appear leave their field
 * null. toJson writes every key in the same order as the options table. The four delegate adapters
 * are built once in the constructor from the supplied Moshi and shared by all fields of their
 * type.
 */
package com.fenreto.feature.support.network.response

import java.util.Objects
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class OrderSkuDataJsonAdapter(moshi: Moshi) : JsonAdapter<OrderSkuData>() {

    /**
     * Position in this list is the branch number in fromJson, e.g. sku_id is index 10 and
     * sku_properties 11. Inserting a key shifts every later index, so the when branches must be
     * renumbered with it.
     */
    val options: JsonReader.Options =
        JsonReader.Options.of(
            "amount",
            "image_url",
            "order_no",
            "product_code",
            "product_id",
            "product_status",
            "product_stock",
            "product_title",
            "refund_amount",
            "reseller_refund",
            "sku_id",
            "sku_properties",
            "status",
            "status_description",
            "unit_price",
            "tagUiData"
        )

    /**
     * Shared by all ten Long fields; the boxed java.lang.Long type lets a JSON null come back as
     * null.
     */
    val longAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "amount")

    /**
     * Shared by the four String fields: image_url, order_no, product_title and status_description.
     */
    val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "image_url")

    /**
     * Types.newParameterizedType builds the Map<String, String> type at runtime, because a class
     * literal cannot carry its generic arguments; e.g. {"color":"red"} parses into a one-entry
     * map.
     */
    val skuPropertiesAdapter: JsonAdapter<Map<String, String>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "sku_properties")

    /**
     * Delegates the nested tagUiData value to whatever adapter Moshi resolves for OrderData.
     */
    val tagUiDataAdapter: JsonAdapter<OrderData?> =
        moshi.adapter(OrderData::class.java, emptySet(), "tagUiData")

    override fun toString(): String = "GeneratedJsonAdapter(OrderSkuData)"

    override fun fromJson(reader: JsonReader): OrderSkuData? {
        reader.beginObject()

        var amount: Long? = null
        var imageUrl: String? = null
        var orderNo: String? = null
        var productCode: Long? = null
        var productId: Long? = null
        var productStatus: Long? = null
        var productStock: Long? = null
        var productTitle: String? = null
        var refundAmount: Long? = null
        var resellerRefund: Long? = null
        var skuId: Long? = null
        var skuProperties: Map<String, String>? = null
        var status: Long? = null
        var statusDescription: String? = null
        var unitPrice: Long? = null
        var tagUiData: OrderData? = null

        // Keys may arrive in any order; each branch overwrites its local, so a repeated key keeps
        // its last value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped whole, including any nested object or array in
                    // their value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> amount = longAdapter.fromJson(reader)
                1 -> imageUrl = stringAdapter.fromJson(reader)
                2 -> orderNo = stringAdapter.fromJson(reader)
                3 -> productCode = longAdapter.fromJson(reader)
                4 -> productId = longAdapter.fromJson(reader)
                5 -> productStatus = longAdapter.fromJson(reader)
                6 -> productStock = longAdapter.fromJson(reader)
                7 -> productTitle = stringAdapter.fromJson(reader)
                8 -> refundAmount = longAdapter.fromJson(reader)
                9 -> resellerRefund = longAdapter.fromJson(reader)
                10 -> skuId = longAdapter.fromJson(reader)
                11 -> skuProperties = skuPropertiesAdapter.fromJson(reader)
                12 -> status = longAdapter.fromJson(reader)
                13 -> statusDescription = stringAdapter.fromJson(reader)
                14 -> unitPrice = longAdapter.fromJson(reader)
                15 -> tagUiData = tagUiDataAdapter.fromJson(reader)
            }
        }

        reader.endObject()

        // No field is required, so an empty object {} yields an OrderSkuData with all sixteen
        // fields null.
        return OrderSkuData(
            amount = amount,
            imageUrl = imageUrl,
            orderNo = orderNo,
            productCode = productCode,
            productId = productId,
            productStatus = productStatus,
            productStock = productStock,
            productTitle = productTitle,
            refundAmount = refundAmount,
            resellerRefund = resellerRefund,
            skuId = skuId,
            skuProperties = skuProperties,
            status = status,
            statusDescription = statusDescription,
            unitPrice = unitPrice,
            tagUiData = tagUiData
        )
    }

    override fun toJson(writer: JsonWriter, value: OrderSkuData?) {
        // Throws for a null value instead of writing JSON null; wrap with nullSafe() for that.
        val value_ = Objects.requireNonNull(value, "value_ was null! Wrap in .nullSafe() to write nullable values.")!!
        writer.beginObject()

        // Names are written in options order, and each null value is passed to its delegate rather
        // than skipped here.
        writer.name("amount"); longAdapter.toJson(writer, value_.amount)
        writer.name("image_url"); stringAdapter.toJson(writer, value_.imageUrl)
        writer.name("order_no"); stringAdapter.toJson(writer, value_.orderNo)
        writer.name("product_code"); longAdapter.toJson(writer, value_.productCode)
        writer.name("product_id"); longAdapter.toJson(writer, value_.productId)
        writer.name("product_status"); longAdapter.toJson(writer, value_.productStatus)
        writer.name("product_stock"); longAdapter.toJson(writer, value_.productStock)
        writer.name("product_title"); stringAdapter.toJson(writer, value_.productTitle)
        writer.name("refund_amount"); longAdapter.toJson(writer, value_.refundAmount)
        writer.name("reseller_refund"); longAdapter.toJson(writer, value_.resellerRefund)
        writer.name("sku_id"); longAdapter.toJson(writer, value_.skuId)
        writer.name("sku_properties"); skuPropertiesAdapter.toJson(writer, value_.skuProperties)
        writer.name("status"); longAdapter.toJson(writer, value_.status)
        writer.name("status_description"); stringAdapter.toJson(writer, value_.statusDescription)
        writer.name("unit_price"); longAdapter.toJson(writer, value_.unitPrice)
        // tagUiData goes out under the same camelCase key that fromJson accepts, so a written
        // object reads back with this field.
        writer.name("tagUiData"); tagUiDataAdapter.toJson(writer, value_.tagUiData)

        writer.endObject()
    }
}
