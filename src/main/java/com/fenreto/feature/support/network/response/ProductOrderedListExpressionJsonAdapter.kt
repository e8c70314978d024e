/*
 * Converts a JSON object with keys code, success, msg and data to and from
 * ProductOrderedListExpression through Moshi. fromJson reads each key once and passes it to the
 * adapter that the constructor looked up for that key's type. The result is built only after the
 * closing brace, so the order of keys in the input does not matter. toJson writes the same four
 * keys in a fixed order. Only code is required; the other three fields stay null when they are
 * absent.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

@Suppress("UNCHECKED_CAST", "ArrayInDataClass")
class ProductOrderedListExpressionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProductOrderedListExpression>() {
    /**
     * Each key's position here is the number matched in fromJson's when, so reordering this list
     * means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "code",
        "success",
        "msg",
        "data",
    )
    /**
     * Looked up against the primitive int type because code is non-null in the model; a JSON null
     * for code is rejected rather than stored.
     */
    private val codeAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "code")
    private val successAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")
    private val msgAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "msg")
    /**
     * Resolved once, when this adapter is built, so Moshi must be able to supply an adapter for
     * ProductOrderedDataList at that point.
     */
    private val dataAdapter: JsonAdapter<ProductOrderedDataList?> =
        moshi.adapter(ProductOrderedDataList::class.java, emptySet(), "data")

    override fun fromJson(reader: JsonReader): ProductOrderedListExpression {
        var code: Int? = null
        var success: Boolean? = null
        var msg: String? = null
        var data: ProductOrderedDataList? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index, or -1 without consuming the name, which is why
            // the -1 branch calls skipName before skipValue. A key repeated in the input
            // overwrites its earlier value.
            when (reader.selectName(options)) {
                0 -> code =
                    codeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)

                1 -> success = successAdapter.fromJson(reader)

                2 -> msg = msgAdapter.fromJson(reader)

                3 -> data = dataAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing code is only detected here, after the whole object is read: {"success":true}
        // throws missingProperty, while {"code":0} gives success, msg and data all null.
        return ProductOrderedListExpression(
            code = code ?: throw Util.missingProperty("code", "code", reader),
            success = success,
            msg = msg,
            data = data,
        )
    }

    override fun toJson(writer: JsonWriter, value_: ProductOrderedListExpression?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        codeAdapter.toJson(writer, value_.code)
        writer.name("success")
        successAdapter.toJson(writer, value_.success)
        writer.name("msg")
        msgAdapter.toJson(writer, value_.msg)
        writer.name("data")
        dataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }

    /**
     * Produces "GeneratedJsonAdapter(ProductOrderedListExpression)", 50 characters, which fits the
     * builder's starting capacity of 55.
     */
    override fun toString(): String = buildString(55) {
        append("GeneratedJsonAdapter")
        append('(')
        append("ProductOrderedListExpression")
        append(')')
    }
}
