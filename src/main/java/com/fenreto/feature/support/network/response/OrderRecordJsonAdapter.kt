/*
 * Reads and writes OrderRecord as a JSON object with description and time keys. fromJson collects
 * whichever keys appear, skipping any others, then constructs the record. toJson writes both keys
 * in fixed order through the String and Long delegate adapters.
 */
package com.fenreto.feature.support.network.response

import java.util.Objects
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class OrderRecordJsonAdapter(moshi: Moshi) : JsonAdapter<OrderRecord>() {

    /**
     * selectName returns 0 for description and 1 for time, matching the when branches below.
     */
    val options: JsonReader.Options = JsonReader.Options.of("description", "time")

    val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "description")

    val longAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "time")

    override fun toString(): String = "GeneratedJsonAdapter(OrderRecord)"
    override fun fromJson(reader: JsonReader): OrderRecord? {
        reader.beginObject()
        var description: String? = null
        var time: Long? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // -1 means an unlisted key; its name and value are both consumed before the
                    // next hasNext check.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> description = stringAdapter.fromJson(reader)
                1 -> time = longAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // A repeated key keeps its last value, since each branch simply overwrites its local;
        // missing keys stay null.
        return OrderRecord(description = description, time = time)
    }

    override fun toJson(writer: JsonWriter, value: OrderRecord?) {
        // Throws for a null record instead of writing JSON null.
        val value_ = Objects.requireNonNull(value, "value_ was null! Wrap in .nullSafe() to write nullable values.")!!
        writer.beginObject()
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("time")
        longAdapter.toJson(writer, value_.time)
        writer.endObject()
    }
}
