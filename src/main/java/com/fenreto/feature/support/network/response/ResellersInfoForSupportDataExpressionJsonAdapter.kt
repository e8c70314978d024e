/*
 * Converts ResellersInfoForSupportDataExpression to and from a JSON object keyed
 * related_order_count and has_related_products. Both fields are optional: a missing key or a JSON
 * null leaves that field null, and unknown keys are skipped. Adapters for boxed Int and Boolean
 * are looked up once in the constructor and reused for every read and write.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("UNCHECKED_CAST", "ArrayInDataClass")
class ResellersInfoForSupportDataExpressionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ResellersInfoForSupportDataExpression>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "related_order_count",
        "has_related_products",
    )
    /**
     * The boxed Integer type lets null through; a value such as 3 reads as 3, while a non-integer
     * such as 2.5 makes the read fail.
     */
    private val integerAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType,
            emptySet(), "related_order_count")
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "has_related_products")

    override fun fromJson(reader: JsonReader): ResellersInfoForSupportDataExpression {
        var relatedOrderCount: Int? = null
        var hasRelatedProducts: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key repeated in the input keeps its last value, since each branch simply
            // overwrites the local.
            when (reader.selectName(options)) {
                0 -> relatedOrderCount =
                    integerAdapter.fromJson(reader)

                1 -> hasRelatedProducts =
                    booleanAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the unknown value whole, including a nested object or
                    // array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ResellersInfoForSupportDataExpression(
            related_order_count = relatedOrderCount,
            has_related_products = hasRelatedProducts,
        )
    }

    /**
     * Both keys are always written; when a field is null, the writer's serializeNulls setting
     * decides whether its key appears.
     */
    override fun toJson(writer: JsonWriter, value_: ResellersInfoForSupportDataExpression?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("related_order_count")
        integerAdapter.toJson(writer, value_.related_order_count)
        writer.name("has_related_products")
        booleanAdapter.toJson(writer, value_.has_related_products)
        writer.endObject()
    }

    override fun toString(): String = buildString(73) {
        append("GeneratedJsonAdapter")
        append('(')
        append("ResellersInfoForSupportDataExpression")
        append(')')
    }
}
