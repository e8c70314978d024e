/*
 * Reads and writes the ResellersInfoForSupportExpression envelope, with keys code, success, msg
 * and data, through Moshi. fromJson collects each recognised value into a local, skips unknown
 * keys, and builds the object after endObject. The data value is passed whole to the
 * ResellersInfoForSupportDataExpression adapter. toJson writes the keys in the same order. The
 * only check is on code, which must be present and non-null.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

@Suppress("UNCHECKED_CAST", "ArrayInDataClass")
class ResellersInfoForSupportExpressionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ResellersInfoForSupportExpression>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "code",
        "success",
        "msg",
        "data",
    )
    /**
     * Uses the primitive int type because code is never null in the model, so a null in the JSON
     * is an error rather than a value.
     */
    private val codeAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "code")
    private val successAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")
    private val msgAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "msg")
    private val dataAdapter: JsonAdapter<ResellersInfoForSupportDataExpression?> =
        moshi.adapter(ResellersInfoForSupportDataExpression::class.java, emptySet(), "data")

    override fun fromJson(reader: JsonReader): ResellersInfoForSupportExpression {
        var code: Int? = null
        var success: Boolean? = null
        var msg: String? = null
        var data: ResellersInfoForSupportDataExpression? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // unexpectedNull throws with the reader's current path, so the error shows where
                // the null appeared.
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
        // Reached only after the whole object is consumed, so an input of {"msg":"x"} fails here
        // with missingProperty rather than earlier.
        return ResellersInfoForSupportExpression(
            code = code ?: throw Util.missingProperty("code", "code", reader),
            success = success,
            msg = msg,
            data = data,
        )
    }

    override fun toJson(writer: JsonWriter, value_: ResellersInfoForSupportExpression?) {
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

    override fun toString(): String = buildString(54) {
        append("GeneratedJsonAdapter")
        append('(')
        append("ResellersInfoForSupportExpression")
        append(')')
    }
}
