/*
 * Converts StorageDataShort to and from a JSON object with a "data" short and an
 * "OBJ_VERSION_CODE" integer. Keys may come in any order, unknown ones are skipped, and a null for
 * either known key throws. The object is built only once the closing brace is consumed. A version
 * code left unread keeps the constructed default.
 */
package com.fenreto.lib.dataStorage.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StorageDataShortJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StorageDataShort>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data",
      "OBJ_VERSION_CODE")

  /**
   * Moshi's built-in Short adapter rejects numbers outside -32768..32767 with a JsonDataException,
   * so {"data":40000} fails here instead of wrapping.
   */
  private val shortAdapter: JsonAdapter<Short> = moshi.adapter(Short::class.javaPrimitiveType,
      emptySet(), "data")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "OBJ_VERSION_CODE")

  override fun toString(): String = "GeneratedJsonAdapter(StorageDataShort)"

  override fun fromJson(reader: JsonReader): StorageDataShort {
    var data: Short? = null
    var OBJ_VERSION_CODE: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> data = shortAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data", "data",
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
    return StorageDataShort(
        data = data ?: throw Util.missingProperty("data", "data", reader)
    ).apply {
      // Read only after construction, since the version code is not a constructor parameter; a
      // null local keeps the existing value.
      this.OBJ_VERSION_CODE = OBJ_VERSION_CODE ?: this.OBJ_VERSION_CODE
    }
  }

  /**
   * Output always carries both keys; callers needing null support must wrap this adapter with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: StorageDataShort?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    shortAdapter.toJson(writer, value.data)
    writer.name("OBJ_VERSION_CODE")
    intAdapter.toJson(writer, value.OBJ_VERSION_CODE)
    writer.endObject()
  }
}
