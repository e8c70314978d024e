/*
 * Reads and writes StorageDataByte as a JSON object holding data and OBJ_VERSION_CODE, with the
 * byte and int values handled by Moshi's built-in adapters. Parsing accepts any field order and
 * extra fields, fails if data is missing or null, and keeps the default version when none is
 * stored. Writing emits both fields and refuses a null value.
 */
package com.fenreto.lib.dataStorage.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class StorageDataByteJsonAdapter(moshi: Moshi) : JsonAdapter<StorageDataByte>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data", "OBJ_VERSION_CODE")

  private val byteAdapter: JsonAdapter<Byte> = moshi.adapter(Byte::class.javaPrimitiveType, emptySet(),
      "data")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "OBJ_VERSION_CODE")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("StorageDataByte").append(')') }

  public override fun fromJson(reader: JsonReader): StorageDataByte {
    var data: Byte? = null
    var oBJ_VERSION_CODE: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> data = byteAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data", "data",
            reader)
        1 -> oBJ_VERSION_CODE = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "OBJ_VERSION_CODE", "OBJ_VERSION_CODE", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the unmatched name and its value are consumed, so the loop resumes at the next
          // field.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // data is checked only after the whole object has been read, so a missing field is reported at
    // the end; for example, {"OBJ_VERSION_CODE":3} fails with a missing-property error.
    return StorageDataByte(
        data = data ?: throw Util.missingProperty("data", "data", reader)
    ).apply {
        this.OBJ_VERSION_CODE = oBJ_VERSION_CODE ?: this.OBJ_VERSION_CODE
    }
  }

  public override fun toJson(writer: JsonWriter, value: StorageDataByte?): Unit {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    byteAdapter.toJson(writer, value.data)
    writer.name("OBJ_VERSION_CODE")
    intAdapter.toJson(writer, value.OBJ_VERSION_CODE)
    writer.endObject()
  }
}
