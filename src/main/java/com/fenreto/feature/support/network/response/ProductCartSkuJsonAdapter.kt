/*
 * Converts ProductCartSku to and from JSON using only two adapters: one boxed Long adapter for id,
 * amount and status, and one String adapter for name, stock and image. fromJson accepts the six
 * keys in any order, skips unknown ones and leaves absent ones null. toJson writes all six in
 * options order.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ProductCartSkuJsonAdapter(moshi: Moshi) : JsonAdapter<ProductCartSku>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "stock", "amount", "image", "status")

  private val idAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaObjectType, emptySet(), "id")

  /**
   * stock also goes through this String adapter. Moshi's nextString accepts a JSON number as well,
   * so both 12 and "12" become the text 12.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

  /**
   * An empty object yields a ProductCartSku with all six fields null, and a repeated key keeps its
   * last value.
   */
  override fun fromJson(reader: JsonReader): ProductCartSku {
    var id: Long? = null
    var name: String? = null
    var stock: String? = null
    var amount: Long? = null
    var image: String? = null
    var status: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = idAdapter.fromJson(reader)
        1 -> name = stringAdapter.fromJson(reader)
        2 -> stock = stringAdapter.fromJson(reader)
        3 -> amount = idAdapter.fromJson(reader)
        4 -> image = stringAdapter.fromJson(reader)
        5 -> status = idAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProductCartSku(
        id = id,
        name = name,
        stock = stock,
        amount = amount,
        image = image,
        status = status
    )
  }

  /**
   * stock is written back as a JSON string even if it arrived as a number.
   */
  override fun toJson(writer: JsonWriter, value_: ProductCartSku?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    idAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("stock")
    stringAdapter.toJson(writer, value_.stock)
    writer.name("amount")
    idAdapter.toJson(writer, value_.amount)
    writer.name("image")
    stringAdapter.toJson(writer, value_.image)
    writer.name("status")
    idAdapter.toJson(writer, value_.status)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ProductCartSku)"
}
