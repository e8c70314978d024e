/*
 * Turns ShopData into a JSON object of seven keys and back. One shared String adapter handles the
 * six text fields, and a boxed Boolean adapter handles status. fromJson loops over the object's
 * keys, matches each against options, stores the value in the local for that index, and builds
 * ShopData only after endObject. Nothing is required, so missing keys and JSON nulls both end as
 * null fields, and unknown keys are skipped. toJson writes all seven keys in the same order as
 * options.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("UNCHECKED_CAST", "ArrayInDataClass")
class ShopDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ShopData>() {
    /**
     * Each key's position here is the index handled in fromJson, from 0 for city_name to 6 for
     * status. Adding a key needs a new index branch and a matching constructor argument.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "city_name",
        "district_name",
        "post_code",
        "province_name",
        "shop_id",
        "shop_name",
        "status",
    )
    /**
     * Named after city_name only for Moshi's lookup messages; it handles every String field.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "city_name")
    /**
     * Uses the boxed Boolean type, so a null status reads as null; a string such as "true" is not
     * accepted as a boolean.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "status")

    override fun fromJson(reader: JsonReader): ShopData {
        var cityName: String? = null
        var districtName: String? = null
        var postCode: String? = null
        var provinceName: String? = null
        var shopId: String? = null
        var shopName: String? = null
        var status: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> cityName = stringAdapter.fromJson(reader)

                1 -> districtName = stringAdapter.fromJson(reader)

                2 -> postCode = stringAdapter.fromJson(reader)

                3 -> provinceName = stringAdapter.fromJson(reader)

                4 -> shopId = stringAdapter.fromJson(reader)

                5 -> shopName = stringAdapter.fromJson(reader)

                6 -> status = booleanAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The whole unknown value is discarded, even when it is a nested object or
                    // array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ShopData(
            city_name = cityName,
            district_name = districtName,
            post_code = postCode,
            province_name = provinceName,
            shop_id = shopId,
            shop_name = shopName,
            status = status,
        )
    }

    override fun toJson(writer: JsonWriter, value_: ShopData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("city_name")
        stringAdapter.toJson(writer, value_.city_name)
        writer.name("district_name")
        stringAdapter.toJson(writer, value_.district_name)
        writer.name("post_code")
        stringAdapter.toJson(writer, value_.post_code)
        writer.name("province_name")
        stringAdapter.toJson(writer, value_.province_name)
        writer.name("shop_id")
        stringAdapter.toJson(writer, value_.shop_id)
        writer.name("shop_name")
        stringAdapter.toJson(writer, value_.shop_name)
        writer.name("status")
        booleanAdapter.toJson(writer, value_.status)
        writer.endObject()
    }

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter")
        append('(')
        append("ShopData")
        append(')')
    }
}
