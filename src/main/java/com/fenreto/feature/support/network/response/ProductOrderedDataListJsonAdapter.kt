/*
 * Parses and writes ProductOrderedDataList with Moshi. Its two string keys are read through one
 * shared String adapter, and its items array goes through a List<ProductOrderedData> adapter that
 * Moshi resolves by element type. Every key is optional and unknown keys are skipped, so a body
 * like {"items":[]} yields null identifiers and an empty list.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ProductOrderedDataListJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProductOrderedDataList>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "tracking_page_uuid",
        "next_page_id",
        "items"
    )

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "tracking_page_uuid"
    )

    /**
     * Moshi's list adapter returns null for a JSON null, and the nullable local in fromJson
     * accepts it, so items can come back null.
     */
    private val productOrderedDataArrayAdapter: JsonAdapter<List<ProductOrderedData>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            ProductOrderedData::class.java
        ), emptySet(), "items"
    )

    override fun fromJson(reader: JsonReader): ProductOrderedDataList {
        var trackingPageUuid: String? = null
        var nextPageId: String? = null
        var items: List<ProductOrderedData>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key returns -1 and is skipped along with its value; a repeated key
            // overwrites the earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> trackingPageUuid = stringAdapter.fromJson(reader)
                1 -> nextPageId = stringAdapter.fromJson(reader)
                2 -> items = productOrderedDataArrayAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return ProductOrderedDataList(
            tracking_page_uuid = trackingPageUuid,
            next_page_id = nextPageId,
            items = items
        )
    }

    /**
     * Refuses a null value, which this adapter cannot encode itself, and otherwise writes the
     * three keys in declaration order.
     */
    override fun toJson(writer: JsonWriter, value: ProductOrderedDataList?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tracking_page_uuid")
        stringAdapter.toJson(writer, value.tracking_page_uuid)
        writer.name("next_page_id")
        stringAdapter.toJson(writer, value.next_page_id)
        writer.name("items")
        productOrderedDataArrayAdapter.toJson(writer, value.items)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ProductOrderedDataList)"
    }
}
