/*
 * Reads and writes ProductShopData as a JSON object with keys shop_id, shop_name and products,
 * using Moshi adapters fetched once in the constructor. All three properties are nullable, so a
 * missing key, a JSON null and an empty object {} all give null for that field, and no input is
 * rejected for absence. Unknown keys are skipped, and toJson emits the keys in the listed order.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("UNCHECKED_CAST", "ArrayInDataClass")
class ProductShopDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProductShopData>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "shop_id",
        "shop_name",
        "products",
    )
    /**
     * One String adapter serves both shop_id and shop_name; the name passed here only labels
     * Moshi's lookup errors.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "shop_id")
    /**
     * Built for List<ProductCarData>, so products is read from and written as a JSON array, with
     * each element going through the adapter Moshi supplies for ProductCarData.
     */
    private val productsAdapter: JsonAdapter<List<ProductCarData>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
                    ProductCarData::class.java), emptySet(), "products")

    override fun fromJson(reader: JsonReader): ProductShopData {
        var shopId: String? = null
        var shopName: String? = null
        var products: List<ProductCarData>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Indexes 0 to 2 follow the options order; a repeated key keeps its last value because
            // each branch overwrites the local.
            when (reader.selectName(options)) {
                0 -> shopId = stringAdapter.fromJson(reader)

                1 -> shopName = stringAdapter.fromJson(reader)

                2 -> products = productsAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProductShopData(
            shop_id = shopId,
            shop_name = shopName,
            products = products,
        )
    }

    /**
     * Null fields are still passed to their adapters; whether such a key then appears in the
     * output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: ProductShopData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("shop_id")
        stringAdapter.toJson(writer, value_.shop_id)
        writer.name("shop_name")
        stringAdapter.toJson(writer, value_.shop_name)
        writer.name("products")
        productsAdapter.toJson(writer, value_.products)
        writer.endObject()
    }

    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter")
        append('(')
        append("ProductShopData")
        append(')')
    }
}
