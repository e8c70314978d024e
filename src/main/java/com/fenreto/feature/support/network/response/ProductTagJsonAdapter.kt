/*
 * Maps ProductTag to and from a JSON object with keys id, name and color. fromJson fills locals
 * from each recognised key, skips the rest, and builds the tag after the closing brace. toJson
 * writes the three keys in that order. No key is required, so {} reads as a tag with every field
 * null.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("UNCHECKED_CAST", "ArrayInDataClass")
class ProductTagJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProductTag>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "name",
        "color",
    )
    /**
     * Uses the boxed Long type, so a JSON null for id reads as null instead of failing.
     */
    private val longAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "id")
    /**
     * Shared by name and color.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    override fun fromJson(reader: JsonReader): ProductTag {
        var id: Long? = null
        var name: String? = null
        var color: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Indexes 0, 1 and 2 follow the options order; -1 marks an unrecognised key, whose
            // name has to be skipped before its value.
            when (reader.selectName(options)) {
                0 -> id = longAdapter.fromJson(reader)

                1 -> name = stringAdapter.fromJson(reader)

                2 -> color = stringAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProductTag(
            id = id,
            name = name,
            color = color,
        )
    }

    override fun toJson(writer: JsonWriter, value_: ProductTag?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("color")
        stringAdapter.toJson(writer, value_.color)
        writer.endObject()
    }

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter")
        append('(')
        append("ProductTag")
        append(')')
    }
}
