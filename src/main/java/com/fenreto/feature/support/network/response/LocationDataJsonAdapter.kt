/*
 * Converts LocationData to and from a flat JSON object with twelve snake_case names. fromJson
 * matches each name against the options table by index and decodes its value with the shared Long
 * or String adapter. It builds the object after endObject. toJson writes the same names in the
 * same order.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LocationDataJsonAdapter(moshi: Moshi) : JsonAdapter<LocationData>() {
  /**
   * Each name's position here is the index selectName returns, so the when branches in fromJson
   * must follow this order; e.g. "landmark" is 5.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("city_id", "city_name",
      "detail_address", "district_id", "district_name", "landmark", "name", "phone_number",
      "post_code", "post_code_id", "province_id", "province_name")

  /**
   * One adapter serves the four id fields city_id, district_id, post_code_id and province_id; the
   * trailing name only labels the lookup.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "city_id")

  /**
   * Likewise one String adapter serves all eight text fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "city_name")

  /**
   * Every local starts null, so a name missing from the JSON leaves that property null; the
   * constructor has no defaults, so no mask is kept. A name repeated in the JSON keeps its last
   * value.
   */
  override fun fromJson(reader: JsonReader): LocationData {
    var cityId: Long? = null
    var cityName: String? = null
    var detailAddress: String? = null
    var districtId: Long? = null
    var districtName: String? = null
    var landmark: String? = null
    // Holds the JSON "name" value, passed to the name property.
    var recipientName: String? = null
    var phoneNumber: String? = null
    var postCode: String? = null
    var postCodeId: Long? = null
    var provinceId: Long? = null
    var provinceName: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> cityId = nullableLongAdapter.fromJson(reader)
        1 -> cityName = nullableStringAdapter.fromJson(reader)
        2 -> detailAddress = nullableStringAdapter.fromJson(reader)
        3 -> districtId = nullableLongAdapter.fromJson(reader)
        4 -> districtName = nullableStringAdapter.fromJson(reader)
        5 -> landmark = nullableStringAdapter.fromJson(reader)
        6 -> recipientName = nullableStringAdapter.fromJson(reader)
        7 -> phoneNumber = nullableStringAdapter.fromJson(reader)
        8 -> postCode = nullableStringAdapter.fromJson(reader)
        9 -> postCodeId = nullableLongAdapter.fromJson(reader)
        10 -> provinceId = nullableLongAdapter.fromJson(reader)
        11 -> provinceName = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LocationData(
        city_id = cityId,
        city_name = cityName,
        detail_address = detailAddress,
        district_id = districtId,
        district_name = districtName,
        landmark = landmark,
        name = recipientName,
        phone_number = phoneNumber,
        post_code = postCode,
        post_code_id = postCodeId,
        province_id = provinceId,
        province_name = provinceName
    )
  }

  override fun toJson(writer: JsonWriter, value: LocationData?) {
    // A null LocationData throws; null properties are still handed to the adapters, so all twelve
    // names are always written.
    value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

    writer.beginObject()
    writer.name("city_id")
    nullableLongAdapter.toJson(writer, value.city_id)
    writer.name("city_name")
    nullableStringAdapter.toJson(writer, value.city_name)
    writer.name("detail_address")
    nullableStringAdapter.toJson(writer, value.detail_address)
    writer.name("district_id")
    nullableLongAdapter.toJson(writer, value.district_id)
    writer.name("district_name")
    nullableStringAdapter.toJson(writer, value.district_name)
    writer.name("landmark")
    nullableStringAdapter.toJson(writer, value.landmark)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("phone_number")
    nullableStringAdapter.toJson(writer, value.phone_number)
    writer.name("post_code")
    nullableStringAdapter.toJson(writer, value.post_code)
    writer.name("post_code_id")
    nullableLongAdapter.toJson(writer, value.post_code_id)
    writer.name("province_id")
    nullableLongAdapter.toJson(writer, value.province_id)
    writer.name("province_name")
    nullableStringAdapter.toJson(writer, value.province_name)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(LocationData)"
}
