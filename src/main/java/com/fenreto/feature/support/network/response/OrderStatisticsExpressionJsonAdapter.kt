/*
 * Converts OrderStatisticsExpression to and from a JSON object keyed "1" through "6", each holding
 * an int. Unlike the nullable response adapters, every key is required. fromJson throws as soon as
 * a delegate yields null, and throws again after the object closes if any key never appeared.
 * toJson writes all six keys in numeric order.
 */
package com.fenreto.feature.support.network.response

import java.util.Objects
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OrderStatisticsExpressionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OrderStatisticsExpression>() {

    /**
     * Key "1" is index 0, so each branch below stores index n into _(n+1).
     */
    val options: JsonReader.Options = JsonReader.Options.of("1", "2", "3", "4", "5", "6")

    /**
     * Primitive int type; one adapter serves all six keys.
     */
    val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "1")

    override fun toString(): String = "GeneratedJsonAdapter(OrderStatisticsExpression)"

    override fun fromJson(reader: JsonReader): OrderStatisticsExpression {
        reader.beginObject()
        var _1: Int? = null
        var _2: Int? = null
        var _3: Int? = null
        var _4: Int? = null
        var _5: Int? = null
        var _6: Int? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // If the delegate yields null, unexpectedNull reports both the property name, such
                // as _1, and its JSON key, such as 1.
                0 -> _1 = intAdapter.fromJson(reader).also { if (it == null) throw Util.unexpectedNull("_1", "1", reader) }
                1 -> _2  = intAdapter.fromJson(reader).also { if (it == null) throw Util.unexpectedNull("_2", "2", reader) }
                2 -> _3  = intAdapter.fromJson(reader).also { if (it == null) throw Util.unexpectedNull("_3", "3", reader) }
                3 -> _4  = intAdapter.fromJson(reader).also { if (it == null) throw Util.unexpectedNull("_4", "4", reader) }
                4 -> _5  = intAdapter.fromJson(reader).also { if (it == null) throw Util.unexpectedNull("_5", "5", reader) }
                5 -> _6  = intAdapter.fromJson(reader).also { if (it == null) throw Util.unexpectedNull("_6", "6", reader) }
            }
        }

        reader.endObject()

        // A key absent from the object leaves its local null, and missingProperty throws. For
        // example, {"1":1,"2":2,"3":3,"4":4,"5":5} fails on _6. The checks run in argument order,
        // so the first missing key is the one reported.
        return OrderStatisticsExpression(
            _1 ?: throw Util.missingProperty("_1", "1", reader),
            _2 ?: throw Util.missingProperty("_2", "2", reader),
            _3 ?: throw Util.missingProperty("_3", "3", reader),
            _4 ?: throw Util.missingProperty("_4", "4", reader),
            _5 ?: throw Util.missingProperty("_5", "5", reader),
            _6 ?: throw Util.missingProperty("_6", "6", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: OrderStatisticsExpression?) {
        // Null input throws here; otherwise all six keys are written in order.
        val value_ = Objects.requireNonNull(value, "value_ was null! Wrap in .nullSafe() to write nullable values.")!!
        writer.beginObject()
        writer.name("1")
        intAdapter.toJson(writer, value_._1)
        writer.name("2")
        intAdapter.toJson(writer, value_._2)
        writer.name("3")
        intAdapter.toJson(writer, value_._3)
        writer.name("4")
        intAdapter.toJson(writer, value_._4)
        writer.name("5")
        intAdapter.toJson(writer, value_._5)
        writer.name("6")
        intAdapter.toJson(writer, value_._6)
        writer.endObject()
    }
}
