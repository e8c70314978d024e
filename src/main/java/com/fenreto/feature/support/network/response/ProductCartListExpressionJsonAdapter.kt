/*
 * Parses and writes ProductCartListExpression, the object that carries a numeric code, an optional
 * success flag and msg, and the nested ProductCarDataList under data, which goes to that class's
 * adapter. code is the only required field. fromJson fails on a JSON null for it and again after
 * the loop if the key never appeared, while the other three fields default to null.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProductCartListExpressionJsonAdapter(moshi: Moshi) : JsonAdapter<ProductCartListExpression>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "success", "msg", "data")

  /**
   * Uses the primitive Int type to match the non-null code field.
   */
  private val codeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")

  private val successAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

  private val messageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "msg")

  private val dataAdapter: JsonAdapter<ProductCarDataList> = moshi.adapter(ProductCarDataList::class.java, emptySet(),
      "data")

  override fun fromJson(reader: JsonReader): ProductCartListExpression {
    var code: Int? = null
    var success: Boolean? = null
    var msg: String? = null
    var data: ProductCarDataList? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          code = codeAdapter.fromJson(reader)
          // Rejects an explicit null so a present code key can never carry null into the
          // constructor.
          if (code == null) {
            throw Util.unexpectedNull("code", "code", reader)
          }
        }
        1 -> success = successAdapter.fromJson(reader)
        2 -> msg = messageAdapter.fromJson(reader)
        3 -> data = dataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // missingProperty covers the absent-key case: {"success":true} on its own throws here instead
    // of building an object.
    return ProductCartListExpression(
        code = code?: throw Util.missingProperty("code", "code", reader),
        success = success,
        msg = msg,
        data = data
    )
  }

  override fun toJson(writer: JsonWriter, value_: ProductCartListExpression?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    codeAdapter.toJson(writer, value_.code)
    writer.name("success")
    successAdapter.toJson(writer, value_.success)
    writer.name("msg")
    messageAdapter.toJson(writer, value_.msg)
    writer.name("data")
    dataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ProductCartListExpression)"
}
