/*
 * Converts PhoneStatusInfoExpression to and from a JSON object with used and bound, and one
 * nullable Boolean adapter from Moshi handles both. fromJson tracks in a bit mask which names
 * appeared. If both did, it calls the constructor directly; otherwise it passes the mask to a
 * cached reflective constructor that applies the declared defaults.
 */
package com.fenreto.feature.login.network.response_data

import java.lang.reflect.Constructor
import java.util.Objects
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class PhoneStatusInfoExpressionJsonAdapter(moshi: Moshi) :
    JsonAdapter<PhoneStatusInfoExpression>() {

    val options: JsonReader.Options = JsonReader.Options.of(
        "used", "bound"
    )

    /**
     * Uses the object type rather than the primitive, so a JSON null is accepted and stored as
     * null instead of failing the read.
     */
    val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "used")

    @Volatile
    var constructorRef: Constructor<PhoneStatusInfoExpression>? = null

    override fun fromJson(reader: JsonReader): PhoneStatusInfoExpression {
        var used: Boolean? = null
        var bound: Boolean? = null
        // Reading used clears bit 1 and reading bound clears bit 2; with both cleared the mask is
        // -1 & ~1 & ~2 = -4.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    used = this.booleanAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    bound = this.booleanAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
            }
        }
        reader.endObject()
        // Every property bit cleared means all fields were present, so no defaults are needed.
        return if (mask == -4) {
            PhoneStatusInfoExpression(
                used = used,
                bound = bound
            )
        } else {
            // Example: {"used":true} leaves mask at -2, so bound takes its default false.
            // {"used":true,"bound":null} takes the direct path instead, and bound stays null.
            val constructor: Constructor<PhoneStatusInfoExpression> =
                this.constructorRef ?: PhoneStatusInfoExpression::class.java.getDeclaredConstructor(
                    Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    this.constructorRef = it
                }
            constructor.newInstance(used, bound, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: PhoneStatusInfoExpression?) {
        // Null fields go to the adapter unchanged; whether their names are written depends on the
        // writer's serializeNulls setting.
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("used")
        this.booleanAdapter.toJson(writer, value_!!.used)
        writer.name("bound")
        this.booleanAdapter.toJson(writer, value_.bound)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(PhoneStatusInfoExpression)"
    }
}
