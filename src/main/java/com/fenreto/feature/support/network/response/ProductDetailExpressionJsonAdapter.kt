/*
 * Reads and writes ProductDetailExpression as a JSON object with the keys code, success, msg and
 * data. The field adapters are looked up once from the Moshi instance at construction and are
 * reused in both directions. fromJson matches each key against the options table, whose order
 * fixes the when-branch indices, and builds the object only after endObject. toJson writes all
 * four keys in a fixed order.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProductDetailExpressionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProductDetailExpression>() {

    /**
     * The position in this list is the index selectName returns, so 0 is code and 3 is data;
     * reordering it breaks the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "code", "success", "msg", "data"
    )

    private val codeAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(), "code"
    )

    private val successAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(), "success"
    )

    private val msgAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "msg"
    )

    private val dataAdapter: JsonAdapter<ProductOrderedData?> = moshi.adapter(
        ProductOrderedData::class.java,
        emptySet(), "data"
    )


    override fun fromJson(reader: JsonReader): ProductDetailExpression {
        reader.beginObject()
        var code: Int? = null
        var success: Boolean? = null
        var msg: String? = null
        var data: ProductOrderedData? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // code is a non-null Int, so a JSON null here throws at once, while an absent key
                // is caught only after the loop by missingProperty.
                0 -> code = codeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("code", "code", reader)

                1 -> success = successAdapter.fromJson(reader)
                2 -> msg = msgAdapter.fromJson(reader)
                3 -> data = dataAdapter.fromJson(reader)
                else -> {
                    // selectName returned -1 for an unlisted key. Both its name and its value are
                    // consumed so the loop stays aligned. A repeated known key simply overwrites
                    // the earlier value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProductDetailExpression(
            code = code ?: throw Util.missingProperty("code", "code", reader),
            success = success,
            msg = msg,
            data = data
        )
    }

    override fun toJson(writer: JsonWriter, value: ProductDetailExpression?) {
        // A null value is refused, and the message points callers to nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        codeAdapter.toJson(writer, value?.code)
        writer.name("success")
        successAdapter.toJson(writer, value?.success)
        writer.name("msg")
        msgAdapter.toJson(writer, value?.msg)
        writer.name("data")
        dataAdapter.toJson(writer, value?.data)
        writer.endObject()
    }


    override fun toString(): String {
        return buildString(52) {
            append("GeneratedJsonAdapter")
            append('(')
            append("ProductDetailExpression")
            append(')')
        }
    }
}
