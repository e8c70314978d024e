/*
 * Reads and writes ReportRealPicTaskRequest as a JSON object with task_id and ticket_id. fromJson
 * records in a bit mask which names appeared. When one is absent, it builds the object through the
 * class's reflective default-argument constructor, so omitted fields take their defaults.
 */
package com.fenreto.feature.support.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReportRealPicTaskRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ReportRealPicTaskRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("task_id", "ticket_id")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "task_id")

  @Volatile
  private var constructorRef: Constructor<ReportRealPicTaskRequest>? = null

  override fun fromJson(reader: JsonReader): ReportRealPicTaskRequest {
    // All bits start set; bit 0 is cleared when task_id is read and bit 1 when ticket_id is read.
    var mask0: Int = -1
    var taskId: Int? = null
    var ticketId: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          taskId = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }

        1 -> {
          ticketId = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // Both bits cleared, e.g. {"task_id":3,"ticket_id":5} gives 0xfffffffc, so every value came
    // from the JSON and the plain constructor suffices.
    if (mask0 == 0xfffffffc.toInt()) {
      return ReportRealPicTaskRequest(
          task_id = taskId,
          ticket_id = ticketId
      )
    } else {
      // Otherwise, e.g. only task_id gives 0xfffffffe, and the set bit 1 makes the synthetic
      // constructor default ticket_id; the looked-up constructor is cached in the volatile field.
      var localConstructorRef: Constructor<ReportRealPicTaskRequest>? = this.constructorRef
      if (localConstructorRef == null) {
        localConstructorRef =
            ReportRealPicTaskRequest::class.java
                .getDeclaredConstructor(Int::class.javaObjectType, Int::class.javaObjectType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)

        this.constructorRef = localConstructorRef
      }

      return localConstructorRef.newInstance(
          taskId,
          ticketId,
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  override fun toJson(writer: JsonWriter, value: ReportRealPicTaskRequest?) {
    // A null request throws; null ids still go to the adapter, so both names are always written.
    value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

    writer.beginObject()
    writer.name("task_id")
    nullableIntAdapter.toJson(writer, value.task_id)
    writer.name("ticket_id")
    nullableIntAdapter.toJson(writer, value.ticket_id)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ReportRealPicTaskRequest)"
}
