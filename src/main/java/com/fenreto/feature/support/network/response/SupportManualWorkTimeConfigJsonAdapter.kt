/*
 * Converts SupportManualWorkTimeConfig to and from JSON with Moshi, one field at a time. fromJson
 * walks the object once, matches each name against options by index, and keeps the values in
 * locals. The object is built only after endObject. OBJ_VERSION_CODE is not a constructor
 * parameter, so it is set afterwards. toJson writes the six constructor fields and then
 * OBJ_VERSION_CODE, always in the same order. The three delegate adapters are fetched once from
 * the given Moshi when the adapter is created.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SupportManualWorkTimeConfigJsonAdapter(
        moshi: Moshi
) : JsonAdapter<SupportManualWorkTimeConfig>() {
    /**
     * fromJson's when branches 0 to 6 depend on this name order. Reordering the names without
     * reordering the branches would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("in_time_success", "in_time_failed",
            "no_in_time_success", "no_in_time_failed", "no_in_time_replay", "business_time", "OBJ_VERSION_CODE")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "in_time_success")

    /**
     * javaObjectType requests boxed Long elements to match Array<Array<Long>>. A primitive long
     * element type would produce long[] rows instead.
     */
    private val nullableArrayOfArrayOfLongAdapter: JsonAdapter<Array<Array<Long>>?> =
            moshi.adapter(Types.arrayOf(Types.arrayOf(Long::class.javaObjectType)), emptySet(), "business_time")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "OBJ_VERSION_CODE")

    public override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("SupportManualWorkTimeConfig").append(')')
    }

    public override fun fromJson(reader: JsonReader): SupportManualWorkTimeConfig {
        // Each local stays null unless its key appears. If a key repeats, the later value
        // overwrites the earlier one.
        var objVersionCode: Int? = null
        var inTimeSuccess: String? = null
        var inTimeFailed: String? = null
        var noInTimeSuccess: String? = null
        var noInTimeFailed: String? = null
        var noInTimeReplay: String? = null
        var businessTime: Array<Array<Long>>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> inTimeSuccess = nullableStringAdapter.fromJson(reader)
                1 -> inTimeFailed = nullableStringAdapter.fromJson(reader)
                2 -> noInTimeSuccess = nullableStringAdapter.fromJson(reader)
                3 -> noInTimeFailed = nullableStringAdapter.fromJson(reader)
                4 -> noInTimeReplay = nullableStringAdapter.fromJson(reader)
                5 -> businessTime = nullableArrayOfArrayOfLongAdapter.fromJson(reader)
                // An explicit JSON null for OBJ_VERSION_CODE fails here. An absent key simply
                // leaves objVersionCode null.
                6 -> objVersionCode = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("OBJ_VERSION_CODE", "OBJ_VERSION_CODE", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Example: for {"in_time_success":"a","x":1}, the name "x" gives -1, so its
                    // name and the value 1 are skipped and only inTimeSuccess is set.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = SupportManualWorkTimeConfig(
                in_time_success = inTimeSuccess,
                in_time_failed = inTimeFailed,
                no_in_time_success = noInTimeSuccess,
                no_in_time_failed = noInTimeFailed,
                no_in_time_replay = noInTimeReplay,
                business_time = businessTime
        )
        // If the input has no OBJ_VERSION_CODE, the object's existing value is kept.
        result.OBJ_VERSION_CODE = objVersionCode ?: result.OBJ_VERSION_CODE
        return result
    }

    /**
     * Every name is emitted in a fixed order. For null fields, the writer's serializeNulls setting
     * decides whether the name and null appear.
     */
    public override fun toJson(writer: JsonWriter, value_: SupportManualWorkTimeConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("in_time_success")
        nullableStringAdapter.toJson(writer, value_.in_time_success)
        writer.name("in_time_failed")
        nullableStringAdapter.toJson(writer, value_.in_time_failed)
        writer.name("no_in_time_success")
        nullableStringAdapter.toJson(writer, value_.no_in_time_success)
        writer.name("no_in_time_failed")
        nullableStringAdapter.toJson(writer, value_.no_in_time_failed)
        writer.name("no_in_time_replay")
        nullableStringAdapter.toJson(writer, value_.no_in_time_replay)
        writer.name("business_time")
        nullableArrayOfArrayOfLongAdapter.toJson(writer, value_.business_time)
        writer.name("OBJ_VERSION_CODE")
        intAdapter.toJson(writer, value_.OBJ_VERSION_CODE)
        writer.endObject()
    }
}
