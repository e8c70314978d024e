/*
 * Maps one page of an order list between JSON and OrderListDataExpression with Moshi. Reading
 * matches names by index against options and skips unknown keys. All three fields are optional, so
 * a key left out stays null. Statistics and items are delegated to the adapters Moshi resolves for
 * OrderStatisticsExpression and for a list of OrderData, so any failure inside one order surfaces
 * from this read.
 */
package com.fenreto.feature.support.network.response

import java.util.Objects
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class OrderListDataExpressionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OrderListDataExpression>() {

    /**
     * Indices 0, 1 and 2 here are the branch numbers in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("next_page_id", "statistics", "items")

    private val longAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "next_page_id")

    private val orderStatisticsAdapter: JsonAdapter<OrderStatisticsExpression?> =
        moshi.adapter(OrderStatisticsExpression::class.java, emptySet(), "statistics")

    /**
     * Generic List of OrderData; Moshi's collection adapter hands each element to the OrderData
     * adapter it resolves.
     */
    private val orderDataAdapter: JsonAdapter<List<OrderData>?> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java,
            OrderData::class.java), emptySet(), "items")

    /**
     * An empty object {} produces an OrderListDataExpression whose three fields are all null.
     */
    override fun fromJson(reader: JsonReader): OrderListDataExpression? {
        reader.beginObject()
        var nextPageId: Long? = null
        var statistics: OrderStatisticsExpression? = null
        var items: List<OrderData>? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> nextPageId = longAdapter.fromJson(reader)
                1 -> statistics = orderStatisticsAdapter.fromJson(reader)
                2 -> items = orderDataAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        return OrderListDataExpression(nextPageId, statistics, items)
    }

    /**
     * Rejects a null value, then writes next_page_id, statistics and items in that order.
     */
    override fun toJson(writer: JsonWriter, value_: OrderListDataExpression?) {
        Objects.requireNonNull(value_,
            "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("next_page_id")
        val expr = value_!!
        longAdapter.toJson(writer, expr.nextPageId)
        writer.name("statistics")
        orderStatisticsAdapter.toJson(writer, expr.statistics)
        writer.name("items")
        orderDataAdapter.toJson(writer, expr.items)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(OrderListDataExpression)"
    }
}
