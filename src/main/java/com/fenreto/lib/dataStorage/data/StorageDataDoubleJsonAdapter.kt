/*
 * Converts StorageDataDouble to and from a JSON object holding a "data" number and an
 * "OBJ_VERSION_CODE" integer. Keys are matched in any order through a prebuilt name table, and
 * each value is handed to a Moshi primitive adapter. Decoding throws when "data" is absent. A
 * missing version code leaves whatever value the new object already holds.
 */
package com.fenreto.lib.dataStorage.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StorageDataDoubleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StorageDataDouble>() {
  /**
   * Index order matters: selectName returns 0 for "data" and 1 for "OBJ_VERSION_CODE", which match
   * the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data",
      "OBJ_VERSION_CODE")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "data")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "OBJ_VERSION_CODE")

  override fun toString(): String = "GeneratedJsonAdapter(StorageDataDouble)"

  override fun fromJson(reader: JsonReader): StorageDataDouble {
    var data: Double? = null
    var OBJ_VERSION_CODE: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, so {"data":1,"data":2} decodes to 2.0.
      when (reader.selectName(options)) {
        0 -> data = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data", "data",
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
    return StorageDataDouble(
        data = data ?: throw Util.missingProperty("data", "data", reader)
    ).apply {
      // An explicit JSON null never reaches this line because branch 1 throws first; only an
      // absent key falls back here.
      this.OBJ_VERSION_CODE = OBJ_VERSION_CODE ?: this.OBJ_VERSION_CODE
    }
  }

  override fun toJson(writer: JsonWriter, value: StorageDataDouble?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    doubleAdapter.toJson(writer, value.data)
    writer.name("OBJ_VERSION_CODE")
    intAdapter.toJson(writer, value.OBJ_VERSION_CODE)
    writer.endObject()
  }
}
