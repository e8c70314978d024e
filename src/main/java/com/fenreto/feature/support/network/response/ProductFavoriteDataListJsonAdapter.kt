/*
 * Maps ProductFavoriteDataList to and from a JSON object with the keys tracking_page_uuid,
 * page_id, page_size, total, items and trace. fromJson fills one local per key, requires only
 * items, and leaves the rest null when absent. Each element of items is parsed by the
 * ProductFavoriteData adapter that Moshi resolves. toJson writes the six keys in the same order as
 * the options table.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProductFavoriteDataListJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProductFavoriteDataList>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "tracking_page_uuid", "page_id", "page_size", "total", "items", "trace"
    )

    /**
     * This nullable String adapter is reused for both tracking_page_uuid and trace.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "tracking_page_uuid"
    )

    /**
     * One nullable Long adapter handles page_id, page_size and total.
     */
    private val longAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(), "page_id"
    )

    /**
     * Builds List<ProductFavoriteData>, so one failing element, such as an item lacking
     * category_ids, makes the whole list fail to parse.
     */
    private val itemsAdapter: JsonAdapter<List<ProductFavoriteData>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java, ProductFavoriteData::class.java
        ),
        emptySet(), "items"
    )


    override fun fromJson(reader: JsonReader): ProductFavoriteDataList {
        reader.beginObject()
        var trackingPageUuid: String? = null
        var pageId: Long? = null
        var pageSize: Long? = null
        var total: Long? = null
        var items: List<ProductFavoriteData>? = null
        var trace: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> trackingPageUuid = stringAdapter.fromJson(reader)
                1 -> pageId = longAdapter.fromJson(reader)
                2 -> pageSize = longAdapter.fromJson(reader)
                3 -> total = longAdapter.fromJson(reader)
                // An explicit null items throws now, and a missing items key throws after the
                // loop. An empty array is accepted.
                4 -> items = itemsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("items", "items", reader)

                5 -> trace = stringAdapter.fromJson(reader)
                else -> {
                    // Skips any key that is not in options, along with its whole value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No check ties total or pageSize to items.size; the counts are kept exactly as sent.
        return ProductFavoriteDataList(
            trackingPageUuid = trackingPageUuid,
            pageId = pageId,
            pageSize = pageSize,
            total = total,
            items = items ?: throw Util.missingProperty("items", "items", reader),
            trace = trace
        )
    }

    override fun toJson(writer: JsonWriter, value: ProductFavoriteDataList?) {
        // Null input is refused rather than written as a JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tracking_page_uuid")
        stringAdapter.toJson(writer, value?.trackingPageUuid)
        writer.name("page_id")
        longAdapter.toJson(writer, value?.pageId)
        writer.name("page_size")
        longAdapter.toJson(writer, value?.pageSize)
        writer.name("total")
        longAdapter.toJson(writer, value?.total)
        writer.name("items")
        itemsAdapter.toJson(writer, value?.items)
        writer.name("trace")
        stringAdapter.toJson(writer, value?.trace)
        writer.endObject()
    }


    override fun toString(): String {
        // Returns the fixed label "GeneratedJsonAdapter(ProductFavoriteDataList)".
        return buildString(55) {
            append("GeneratedJsonAdapter")
            append('(')
            append("ProductFavoriteDataList")
            append(')')
        }
    }
}
