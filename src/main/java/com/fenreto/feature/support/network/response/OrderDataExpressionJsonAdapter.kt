/*
 * Converts OrderDataExpression to and from a JSON object with the keys code, success, msg and
 * data. Reading matches each key against the options table, passes its value to the adapter for
 * that field's type, and builds the object only after endObject. Writing emits all four keys in a
 * fixed order through the same adapters.
 */
package com.fenreto.feature.support.network.response

import java.util.Objects
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OrderDataExpressionJsonAdapter(moshi: Moshi) : JsonAdapter<OrderDataExpression>() {

    /**
     * selectName returns a position in this list, so this order must match the branches of the
     * when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "success", "msg", "data")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "code")
    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "msg")
    private val orderDataAdapter: JsonAdapter<OrderData?> = moshi.adapter(OrderData::class.java, emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(OrderDataExpression)"

    override fun fromJson(reader: JsonReader): OrderDataExpression? {
        reader.beginObject()

        var code: Int? = null
        var success: Boolean? = null
        var msg: String? = null
        var data: OrderData? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // A key not in options, such as "extra", is dropped along with its value so
                    // that parsing can go on.
                    reader.skipName()
                    reader.skipValue()
                }

                // An explicit null for code fails here, while a missing code fails later when the
                // object is built. If a key repeats, its last value wins.
                0 -> code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)

                1 -> success = booleanAdapter.fromJson(reader)
                2 -> msg = stringAdapter.fromJson(reader)
                3 -> data = orderDataAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        return OrderDataExpression(
            code = code ?: throw Util.missingProperty("code", "code", reader),
            success = success,
            msg = msg,
            data = data
        )
    }

    override fun toJson(writer: JsonWriter, value: OrderDataExpression?) {
        // A null value throws here instead of being written as JSON null.
        val v = Objects.requireNonNull(value, "value_ was null! Wrap in .nullSafe() to write nullable values.")!!
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, v.code)
        writer.name("success")
        booleanAdapter.toJson(writer, v.success)
        writer.name("msg")
        stringAdapter.toJson(writer, v.msg)
        writer.name("data")
        orderDataAdapter.toJson(writer, v.data)
        writer.endObject()
    }
}
