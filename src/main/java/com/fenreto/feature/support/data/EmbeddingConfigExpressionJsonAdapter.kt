/*
 * Reads and writes EmbeddingConfigExpression JSON with Moshi, handing each value to a boxed
 * Boolean or Float adapter taken from the Moshi instance. fromJson records in a bit mask which of
 * the four keys appeared. When all four appeared it calls the primary constructor. Otherwise it
 * calls the synthetic defaults constructor, found by reflection and cached. toJson writes the four
 * keys in a fixed order and refuses a null value.
 */
package com.fenreto.feature.support.data

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

@Suppress("unused")
class EmbeddingConfigExpressionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EmbeddingConfigExpression>() {

    /**
     * Volatile so that a constructor looked up on one thread is visible to others. Concurrent
     * first calls at worst repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<EmbeddingConfigExpression>? = null

    /**
     * The option indices 0 to 3 match the when branches and the mask bits 1, 2, 4 and 8.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("enable", "hide_other_product_btn", "unsolved_time_hours", "no_operate_hours")

    /**
     * This adapter is shared by both Boolean fields, and floatAdapter likewise serves both Float
     * fields.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "enable")
    private val floatAdapter: JsonAdapter<Float?> =
        moshi.adapter(Float::class.javaObjectType, emptySet(), "unsolved_time_hours")

    override fun fromJson(reader: JsonReader): EmbeddingConfigExpression? = reader.run {
        var enable: Boolean? = null
        var hideOtherProductBtn: Boolean? = null
        var unsolvedTimeHours: Float? = null
        var noOperateHours: Float? = null
        // All bits start set, and reading the field at index i clears bit i. For example, if only
        // "enable" and "no_operate_hours" appear, the mask becomes -1 & ~1 & ~8 = ~9. The
        // still-set bits 2 and 4 then tell the defaults constructor to use defaults for the two
        // middle fields.
        var mask = -1

        beginObject()
        while (hasNext()) {
            when (selectName(options)) {
                0 -> enable = booleanAdapter.fromJson(this).also { mask = mask and 1.inv() }
                1 -> hideOtherProductBtn = booleanAdapter.fromJson(this).also { mask = mask and 2.inv() }
                2 -> unsolvedTimeHours = floatAdapter.fromJson(this).also { mask = mask and 4.inv() }
                3 -> noOperateHours = floatAdapter.fromJson(this).also { mask = mask and 8.inv() }
                -1 -> {
                    // An unknown key is skipped together with its value, so extra JSON fields do
                    // not stop parsing.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()

        // ~0b1111 means every key was read, so no defaults are needed and reflection is avoided.
        if (mask == 0b1111.inv())
            return EmbeddingConfigExpression(enable, hideOtherProductBtn, unsolvedTimeHours, noOperateHours)

        (constructorRef ?: EmbeddingConfigExpression::class.java
            .getDeclaredConstructor(
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                Float::class.javaObjectType,
                Float::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it })
            .newInstance(enable, hideOtherProductBtn, unsolvedTimeHours, noOperateHours, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: EmbeddingConfigExpression?) {
        // Writing requires a value, so a null value throws instead of producing JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enable")
        booleanAdapter.toJson(writer, value.enable)
        writer.name("hide_other_product_btn")
        booleanAdapter.toJson(writer, value.hide_other_product_btn)
        writer.name("unsolved_time_hours")
        floatAdapter.toJson(writer, value.unsolved_time_hours)
        writer.name("no_operate_hours")
        floatAdapter.toJson(writer, value.no_operate_hours)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(EmbeddingConfigExpression)"
}
