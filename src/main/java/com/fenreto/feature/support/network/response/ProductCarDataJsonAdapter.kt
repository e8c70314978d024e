/*
 * Converts ProductCarData to and from a JSON object with Moshi. fromJson reads keys in any order,
 * matches each against options and hands the value to the adapter for that field's type, then
 * builds the data class once the object closes. toJson writes all eighteen keys back in the fixed
 * order of options. The per-type adapters are looked up once, when the adapter is constructed, and
 * shared by every field of that type.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ProductCarDataJsonAdapter(moshi: Moshi) : JsonAdapter<ProductCarData>() {
  /**
   * The position of a name in this list is the index selectName returns, so each name must stay
   * aligned with its numbered branch in fromJson: "stock" is index 7 and lands in stock. A new key
   * has to be appended here and given the next branch number.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "code", "title", "cover_image", "cost_price",
      "current_price", "status", "stock", "category_ids", "total_amount", "sku", "cart_time", "best_price",
      "best_price_expire_time", "free_shipping", "best_voucher_id", "best_voucher_instance_id", "shop_data")

  /**
   * One boxed Long adapter serves every Long field, from id through best_voucher_instance_id,
   * because Moshi picks adapters by type and annotations rather than by field.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaObjectType, emptySet(), "id")

  /**
   * Also reused for title and cover_image.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "code")

  /**
   * Decodes category_ids into an Array of boxed Longs to match the Array<Long> field.
   */
  private val categoryIdsAdapter: JsonAdapter<Array<Long>> = moshi.adapter(Types.arrayOf(Long::class.javaObjectType),
      emptySet(), "category_ids")

  private val skuAdapter: JsonAdapter<ProductCartSku> = moshi.adapter(ProductCartSku::class.java, emptySet(), "sku")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaObjectType, emptySet(),
      "free_shipping")

  private val shopDataAdapter: JsonAdapter<ProductShopData> = moshi.adapter(ProductShopData::class.java, emptySet(),
      "shop_data")

  /**
   * Every local starts null and stays null if its key is absent, so an empty object {} yields a
   * ProductCarData with all fields null, because no key is required here. A repeated key
   * overwrites the earlier value.
   */
  override fun fromJson(reader: JsonReader): ProductCarData {
    var id: Long? = null
    var code: String? = null
    var title: String? = null
    var coverImage: String? = null
    var costPrice: Long? = null
    var currentPrice: Long? = null
    var status: Long? = null
    var stock: Long? = null
    var categoryIds: Array<Long>? = null
    var totalAmount: Long? = null
    var sku: ProductCartSku? = null
    var cartTime: Long? = null
    var bestPrice: Long? = null
    var bestPriceExpireTime: Long? = null
    var freeShipping: Boolean? = null
    var bestVoucherId: Long? = null
    var bestVoucherInstanceId: Long? = null
    var shopData: ProductShopData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = longAdapter.fromJson(reader)
        1 -> code = stringAdapter.fromJson(reader)
        2 -> title = stringAdapter.fromJson(reader)
        3 -> coverImage = stringAdapter.fromJson(reader)
        4 -> costPrice = longAdapter.fromJson(reader)
        5 -> currentPrice = longAdapter.fromJson(reader)
        6 -> status = longAdapter.fromJson(reader)
        7 -> stock = longAdapter.fromJson(reader)
        8 -> categoryIds = categoryIdsAdapter.fromJson(reader)
        9 -> totalAmount = longAdapter.fromJson(reader)
        10 -> sku = skuAdapter.fromJson(reader)
        11 -> cartTime = longAdapter.fromJson(reader)
        12 -> bestPrice = longAdapter.fromJson(reader)
        13 -> bestPriceExpireTime = longAdapter.fromJson(reader)
        14 -> freeShipping = booleanAdapter.fromJson(reader)
        15 -> bestVoucherId = longAdapter.fromJson(reader)
        16 -> bestVoucherInstanceId = longAdapter.fromJson(reader)
        17 -> shopData = shopDataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName does not consume a name it fails to match, so skipName must run before
          // skipValue, which then discards that key's value whatever its shape.
          reader.skipValue()
        }
      }
    }
    // Must pair with beginObject so the reader ends up just past this object for whoever called
    // it.
    reader.endObject()
    return ProductCarData(
        id = id,
        code = code,
        title = title,
        cover_image = coverImage,
        cost_price = costPrice,
        current_price = currentPrice,
        status = status,
        stock = stock,
        category_ids = categoryIds,
        total_amount = totalAmount,
        sku = sku,
        cart_time = cartTime,
        best_price = bestPrice,
        best_price_expire_time = bestPriceExpireTime,
        free_shipping = freeShipping,
        best_voucher_id = bestVoucherId,
        best_voucher_instance_id = bestVoucherInstanceId,
        shop_data = shopData
    )
  }

  /**
   * Null field values pass through the boxed adapters as JSON nulls, which JsonWriter drops
   * together with their names unless serializeNulls is enabled.
   */
  override fun toJson(writer: JsonWriter, value_: ProductCarData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("cover_image")
    stringAdapter.toJson(writer, value_.cover_image)
    writer.name("cost_price")
    longAdapter.toJson(writer, value_.cost_price)
    writer.name("current_price")
    longAdapter.toJson(writer, value_.current_price)
    writer.name("status")
    longAdapter.toJson(writer, value_.status)
    writer.name("stock")
    longAdapter.toJson(writer, value_.stock)
    writer.name("category_ids")
    categoryIdsAdapter.toJson(writer, value_.category_ids)
    writer.name("total_amount")
    longAdapter.toJson(writer, value_.total_amount)
    writer.name("sku")
    skuAdapter.toJson(writer, value_.sku)
    writer.name("cart_time")
    longAdapter.toJson(writer, value_.cart_time)
    writer.name("best_price")
    longAdapter.toJson(writer, value_.best_price)
    writer.name("best_price_expire_time")
    longAdapter.toJson(writer, value_.best_price_expire_time)
    writer.name("free_shipping")
    booleanAdapter.toJson(writer, value_.free_shipping)
    writer.name("best_voucher_id")
    longAdapter.toJson(writer, value_.best_voucher_id)
    writer.name("best_voucher_instance_id")
    longAdapter.toJson(writer, value_.best_voucher_instance_id)
    writer.name("shop_data")
    shopDataAdapter.toJson(writer, value_.shop_data)
    writer.endObject()
  }

  /**
   * Returns a fixed label naming the adapted class.
   */
  override fun toString(): String = "GeneratedJsonAdapter(ProductCarData)"
}
