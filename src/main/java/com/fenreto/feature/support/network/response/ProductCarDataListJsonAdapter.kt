/*
 * Reads and writes ProductCarDataList as a JSON object holding two arrays, available and
 * unavailable. Each element is delegated to the adapter Moshi supplies for ProductShopData or
 * ProductCarData. fromJson accepts keys in any order and tolerates absent ones, while toJson
 * always writes both keys.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ProductCarDataListJsonAdapter(moshi: Moshi) : JsonAdapter<ProductCarDataList>() {
  private val options: JsonReader.Options = JsonReader.Options.of("available", "unavailable")

  /**
   * The parameterized List type makes Moshi build a collection adapter that decodes each element
   * of available as ProductShopData.
   */
  private val availableAdapter: JsonAdapter<List<ProductShopData>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      ProductShopData::class.java), emptySet(), "available")

  private val unavailableAdapter: JsonAdapter<List<ProductCarData>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      ProductCarData::class.java), emptySet(), "unavailable")

  /**
   * A missing array leaves its list null, not empty, so code reading the result has to handle both
   * null and empty lists.
   */
  override fun fromJson(reader: JsonReader): ProductCarDataList {
    var available: List<ProductShopData>? = null
    var unavailable: List<ProductCarData>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> available = availableAdapter.fromJson(reader)
        1 -> unavailable = unavailableAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProductCarDataList(
        available = available,
        unavailable = unavailable
    )
  }

  override fun toJson(writer: JsonWriter, value_: ProductCarDataList?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("available")
    availableAdapter.toJson(writer, value_.available)
    writer.name("unavailable")
    unavailableAdapter.toJson(writer, value_.unavailable)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ProductCarDataList)"
}
