/*
 * Converts StorageDataLong to and from a JSON object with a "data" long and an "OBJ_VERSION_CODE"
 * integer. Parsing walks the object once, filling nullable locals from the matched keys and
 * skipping the rest. It then requires "data" and applies the version code only if one was read.
 * Writing emits both keys, "data" first.
 */
package com.fenreto.lib.dataStorage.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StorageDataLongJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StorageDataLong>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data",
      "OBJ_VERSION_CODE")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "data")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "OBJ_VERSION_CODE")

  override fun toString(): String = "GeneratedJsonAdapter(StorageDataLong)"

  override fun fromJson(reader: JsonReader): StorageDataLong {
    var data: Long? = null
    var OBJ_VERSION_CODE: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> data = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data", "data",
            reader)
        1 -> OBJ_VERSION_CODE = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("OBJ_VERSION_CODE", "OBJ_VERSION_CODE", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"OBJ_VERSION_CODE":3} the loop ends with data still null, so missingProperty throws a
    // JsonDataException naming "data".
    return StorageDataLong(
        data = data ?: throw Util.missingProperty("data", "data", reader)
    ).apply {
      this.OBJ_VERSION_CODE = OBJ_VERSION_CODE ?: this.OBJ_VERSION_CODE
    }
  }

  override fun toJson(writer: JsonWriter, value: StorageDataLong?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    longAdapter.toJson(writer, value.data)
    writer.name("OBJ_VERSION_CODE")
    intAdapter.toJson(writer, value.OBJ_VERSION_CODE)
    writer.endObject()
  }
}
