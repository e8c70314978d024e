/*
 * Converts StorageDataInt to and from a JSON object whose "data" and "OBJ_VERSION_CODE" are both
 * integers. Keys are matched in any order, and names outside the table are skipped along with
 * their values. Construction requires "data". An absent version code keeps the object's existing
 * value.
 */
package com.fenreto.lib.dataStorage.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StorageDataIntJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StorageDataInt>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data",
      "OBJ_VERSION_CODE")

  /**
   * This one Int adapter serves both fields; the version code branch and toJson reuse it as well.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "data")

  override fun toString(): String = "GeneratedJsonAdapter(StorageDataInt)"

  override fun fromJson(reader: JsonReader): StorageDataInt {
    var data: Int? = null
    var OBJ_VERSION_CODE: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> data = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data", "data",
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
    // The loop has consumed or skipped every pair, so the reader is at the closing brace that
    // endObject expects.
    reader.endObject()
    return StorageDataInt(
        data = data ?: throw Util.missingProperty("data", "data", reader)
    ).apply {
      this.OBJ_VERSION_CODE = OBJ_VERSION_CODE ?: this.OBJ_VERSION_CODE
    }
  }

  override fun toJson(writer: JsonWriter, value: StorageDataInt?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    intAdapter.toJson(writer, value.data)
    writer.name("OBJ_VERSION_CODE")
    intAdapter.toJson(writer, value.OBJ_VERSION_CODE)
    writer.endObject()
  }
}
