/*
 * Converts the top-level order-list response between JSON and OrderListExpression with Moshi. The
 * data object is decoded by the OrderListDataExpression adapter. Only "code" is required. It is
 * read into a nullable local so that an absent key can be told apart from a value that was read,
 * and both an explicit null and a missing key throw. Unknown keys are skipped, and toJson writes
 * the four keys in the same order as options.
 */
package com.fenreto.feature.support.network.response

import java.util.Objects
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OrderListExpressionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OrderListExpression>() {

    private val options: JsonReader.Options = JsonReader.Options.of("code",
        "success", "msg", "data")

    /**
     * Primitive int type, used only for the required code.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "code")

    private val booleanOrNullAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "msg")

    private val orderListDataExpressionAdapter: JsonAdapter<OrderListDataExpression?> =
        moshi.adapter(OrderListDataExpression::class.java, emptySet(), "data")

    override fun fromJson(reader: JsonReader): OrderListExpression? {
        reader.beginObject()
        // The local is nullable even though the property is an Int, so the check after the loop
        // can tell that the key never appeared.
        var code: Int? = null
        var success: Boolean? = null
        var msg: String? = null
        var data: OrderListDataExpression? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    code = intAdapter.fromJson(reader)
                    // An explicit null for code fails immediately instead of waiting for the
                    // missing-key check.
                    if (code == null) throw Util.unexpectedNull("code", "code", reader)
                }
                1 -> success = booleanOrNullAdapter.fromJson(reader)
                2 -> msg = nullableStringAdapter.fromJson(reader)
                3 -> data = orderListDataExpressionAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        // Reached when the object had no code key; for example, {"success": true, "msg": "ok"}
        // throws missingProperty for code.
        if (code == null) {
            throw Util.missingProperty("code", "code", reader)
        }

        // After the check above, code is smart-cast to Int for the constructor.
        return OrderListExpression(code, success, msg, data)
    }

    /**
     * Rejects a null response object, then writes code, success, msg and data in that order.
     */
    override fun toJson(writer: JsonWriter, value_: OrderListExpression?) {
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("code")
        val expr = value_!!
        // Writes the code value, then the name of the "success" field.
        intAdapter.toJson(writer, expr.code)
        writer.name("success")
        booleanOrNullAdapter.toJson(writer, expr.success)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, expr.msg)
        writer.name("data")
        orderListDataExpressionAdapter.toJson(writer, expr.data)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(OrderListExpression)"
    }
}
