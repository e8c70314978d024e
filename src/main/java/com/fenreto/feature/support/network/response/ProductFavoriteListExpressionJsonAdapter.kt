/*
 * Reads and writes ProductFavoriteListExpression JSON with Moshi's streaming reader and writer,
 * using one adapter per field type that is looked up once from the given Moshi when the adapter is
 * built. fromJson walks the object's keys and routes each one through the options table into a
 * local variable, then builds the data class after endObject. toJson emits the four keys in a
 * fixed order. Only code is enforced: it must be present and non-null, while the other three stay
 * null when absent.
 */
package com.fenreto.feature.support.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProductFavoriteListExpressionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProductFavoriteListExpression>() {

    /**
     * selectName returns a key's index in this list, so the order here must match the numbered
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "success", "msg", "data")

    private val codeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")

    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(),
        "success"
    )

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "msg"
    )

    private val productFavoriteDataListAdapter: JsonAdapter<ProductFavoriteDataList?> =
        moshi.adapter(
            ProductFavoriteDataList::class.java,
            emptySet(),
            "data"
        )

    override fun fromJson(reader: JsonReader): ProductFavoriteListExpression {
        var code: Int? = null
        var success: Boolean? = null
        var msg: String? = null
        var data: ProductFavoriteDataList? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key yields -1, and both its name and its value are dropped; a key that
            // repeats overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> code = codeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("code", "code", reader)
                1 -> success = booleanAdapter.fromJson(reader)
                2 -> msg = stringAdapter.fromJson(reader)
                3 -> data = productFavoriteDataListAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Reached when the object had no code key at all, so {"success":true} throws here instead
        // of returning a result.
        if (code == null) {
            throw Util.missingProperty("code", "code", reader)
        }
        return ProductFavoriteListExpression(code, success, msg, data)
    }

    override fun toJson(writer: JsonWriter, value: ProductFavoriteListExpression?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        codeAdapter.toJson(writer, value.code)
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        writer.name("msg")
        stringAdapter.toJson(writer, value.msg)
        writer.name("data")
        productFavoriteDataListAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ProductFavoriteListExpression)"
    }
}
