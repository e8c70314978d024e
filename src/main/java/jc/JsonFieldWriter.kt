/*
 * Helper for adapters that write several fields in sequence.
 */
package jc

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter

/**
 * Shared step of the generated Moshi adapters: writes an int value, then the name of the field
 * that follows it.
 */
object JsonFieldWriter {
    @JvmStatic
    fun writeIntThenName(value: Int, adapter: JsonAdapter<Int>, writer: JsonWriter, name: String) {
        // The value must be written before name(). JsonWriter accepts a name only where an object
        // expects its next field.
        adapter.toJson(writer, value)
        writer.name(name)
    }
}
