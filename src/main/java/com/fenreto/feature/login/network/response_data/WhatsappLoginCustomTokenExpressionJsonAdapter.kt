/*
 * Converts WhatsappLoginCustomTokenExpression to and from a JSON object with user_id and token,
 * and one nullable String adapter from Moshi handles both. fromJson records in a bit mask which
 * names were present. If both were, it builds the object directly; otherwise the mask goes to a
 * cached reflective constructor that supplies the declared defaults.
 */
package com.fenreto.feature.login.network.response_data

import java.lang.reflect.Constructor
import java.util.Objects
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class WhatsappLoginCustomTokenExpressionJsonAdapter(moshi: Moshi) :
    JsonAdapter<WhatsappLoginCustomTokenExpression>() {

    val options: JsonReader.Options = JsonReader.Options.of("user_id", "token")

    /**
     * One adapter serves both fields because both are nullable strings; a JSON null is stored as
     * null rather than rejected.
     */
    val stringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "user_id")

    @Volatile
    var constructorRef: Constructor<WhatsappLoginCustomTokenExpression>? = null

    override fun fromJson(reader: JsonReader): WhatsappLoginCustomTokenExpression {
        var userId: String? = null
        var token: String? = null
        // Reading user_id clears bit 1 and reading token clears bit 2, so -4 means both were
        // present.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    userId = this.stringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    token = this.stringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
            }
        }
        reader.endObject()
        // Every property bit cleared means all fields were present, so no defaults are needed.
        return if (mask == -4) {
            WhatsappLoginCustomTokenExpression(
                user_id = userId,
                token = token
            )
        } else {
            // Example: {"token":"t"} leaves mask at -2, so user_id falls back to its default "".
            // An explicit "user_id":null takes the direct path and stays null.
            val constructor: Constructor<WhatsappLoginCustomTokenExpression> =
                this.constructorRef ?: WhatsappLoginCustomTokenExpression::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            constructor.newInstance(userId, token, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: WhatsappLoginCustomTokenExpression?) {
        // A null value fails here with a NullPointerException; a null field, by contrast, is
        // written through the adapter.
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("user_id")
        this.stringAdapter.toJson(writer, value_!!.user_id)
        writer.name("token")
        this.stringAdapter.toJson(writer, value_.token)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(WhatsappLoginCustomTokenExpression)"
    }
}
