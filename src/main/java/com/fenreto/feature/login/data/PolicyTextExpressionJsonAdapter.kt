/*
 * Converts a JSON object with keys text and target_url to a PolicyTextExpression and back with
 * Moshi, using one String adapter for both keys. fromJson clears a bit in mask0 for each key it
 * reads. If both keys were read it calls the plain constructor; otherwise it calls the cached
 * synthetic defaults constructor with the mask. toJson writes both keys back in the same order.
 */
package com.fenreto.feature.login.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PolicyTextExpressionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PolicyTextExpression>() {
    @Volatile
    var constructorRef: Constructor<PolicyTextExpression>? = null

    val options: JsonReader.Options = JsonReader.Options.of("text", "target_url")

    val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "text")

    override fun fromJson(reader: JsonReader): PolicyTextExpression {
        reader.beginObject()
        var text: String? = null
        var targetUrl: String? = null
        // A field's bit is cleared once it was read; bits still set select the constructor default
        var mask0 = -1
        while (reader.hasNext()) {
            // An unlisted key gets -1 and is skipped together with its value. A repeated key keeps
            // its last value.
            when (reader.selectName(options)) {
                0 -> {
                    text = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    targetUrl = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4 is -1 with bits 0 and 1 cleared, so both keys were read. Example: an input with only
        // text leaves mask0 at -2, and the defaults constructor then supplies target_url's
        // default.
        if (mask0 == -4) {
            return PolicyTextExpression(
                text = text,
                target_url = targetUrl
            )
        } else {
            // Missing fields: use the synthetic constructor that applies defaults by mask
            val localConstructor: Constructor<PolicyTextExpression> = this.constructorRef
                ?: PolicyTextExpression::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The trailing null fills the DefaultConstructorMarker parameter. The mask tells the
            // constructor which arguments to replace with defaults.
            return localConstructor.newInstance(
                text,
                targetUrl,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PolicyTextExpression?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values."
                    )
        }
        writer.beginObject()
        writer.name("text")
        stringAdapter.toJson(writer, value.text)
        writer.name("target_url")
        stringAdapter.toJson(writer, value.target_url)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(${"PolicyTextExpression"})"
}
