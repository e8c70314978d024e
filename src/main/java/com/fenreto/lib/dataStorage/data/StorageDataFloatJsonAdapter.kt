/*
 * Converts StorageDataFloat to and from a JSON object with a "data" float and an
 * "OBJ_VERSION_CODE" integer. fromJson collects both keys in any order into nullable locals and
 * skips unknown keys. It then builds the object, so "data" is required and the version code is
 * optional. toJson always writes both keys in a fixed order.
 */
package com.fenreto.lib.dataStorage.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StorageDataFloatJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StorageDataFloat>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data",
      "OBJ_VERSION_CODE")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
      emptySet(), "data")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "OBJ_VERSION_CODE")

  override fun toString(): String = "GeneratedJsonAdapter(StorageDataFloat)"

  override fun fromJson(reader: JsonReader): StorageDataFloat {
    var data: Float? = null
    var OBJ_VERSION_CODE: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null here throws immediately rather than being treated like an absent key.
        0 -> data = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data", "data",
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
    return StorageDataFloat(
        data = data ?: throw Util.missingProperty("data", "data", reader)
    ).apply {
      // If "OBJ_VERSION_CODE" never appeared, the local is still null and the object keeps the
      // version code it was constructed with.
      this.OBJ_VERSION_CODE = OBJ_VERSION_CODE ?: this.OBJ_VERSION_CODE
    }
  }

  /**
   * Writes "data" before "OBJ_VERSION_CODE" every time; a null value throws unless this adapter is
   * wrapped with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: StorageDataFloat?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    floatAdapter.toJson(writer, value.data)
    writer.name("OBJ_VERSION_CODE")
    intAdapter.toJson(writer, value.OBJ_VERSION_CODE)
    writer.endObject()
  }
}
