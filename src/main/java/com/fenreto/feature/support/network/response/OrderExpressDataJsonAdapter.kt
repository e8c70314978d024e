/*
 * Reads and writes the shipping-details object of an order as OrderExpressData using Moshi.
 * fromJson walks the object's names, matches each against the options table by index and stores
 * the value in a local. Unknown names and their values are skipped, and the object is built once
 * the closing brace is consumed. No key is required, so an empty object {} yields an
 * OrderExpressData with all six fields null.
 */
package com.fenreto.feature.support.network.response

import java.util.Objects
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class OrderExpressDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OrderExpressData>() {

    /**
     * Positions 0 to 5 here are the branch numbers in fromJson, so reordering names means
     * renumbering the branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("created_time",
        "express_name", "express_no", "records", "started", "pickup_time")

    /**
     * Shared by created_time and pickup_time; boxed Long, so a JSON null passes through as null.
     */
    private val longOrNullAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "created_time")

    /**
     * Shared by express_name and express_no.
     */
    private val stringOrNullAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "express_name")

    /**
     * Generic List of OrderRecord; each element goes to the OrderRecord adapter that Moshi
     * resolves.
     */
    private val nullableRecordsAdapter: JsonAdapter<List<OrderRecord>?> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, OrderRecord::class.java), emptySet(), "records")

    private val booleanOrNullAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "started")

    override fun fromJson(reader: JsonReader): OrderExpressData? {
        reader.beginObject()
        var createdTime: Long? = null
        var expressName: String? = null
        var expressNo: String? = null
        var records: List<OrderRecord>? = null
        var started: Boolean? = null
        var pickupTime: Long? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> createdTime = longOrNullAdapter.fromJson(reader)
                1 -> expressName = stringOrNullAdapter.fromJson(reader)
                2 -> expressNo = stringOrNullAdapter.fromJson(reader)
                3 -> records = nullableRecordsAdapter.fromJson(reader)
                4 -> started = booleanOrNullAdapter.fromJson(reader)
                5 -> pickupTime = longOrNullAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        return OrderExpressData(
            createdTime, expressName, expressNo, records, started, pickupTime,)
    }

    /**
     * Rejects a null value, then writes all six names in options order, using the same adapter
     * that reads each one.
     */
    override fun toJson(writer: JsonWriter, value_: OrderExpressData?) {
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("created_time")
        val data = value_!!
        longOrNullAdapter.toJson(writer, data.createdTime)
        writer.name("express_name")
        stringOrNullAdapter.toJson(writer, data.expressName)
        writer.name("express_no")
        stringOrNullAdapter.toJson(writer, data.expressNo)
        writer.name("records")
        nullableRecordsAdapter.toJson(writer, data.records)
        writer.name("started")
        booleanOrNullAdapter.toJson(writer, data.started)
        writer.name("pickup_time")
        longOrNullAdapter.toJson(writer, data.pickupTime)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(OrderExpressData)"
    }
}
