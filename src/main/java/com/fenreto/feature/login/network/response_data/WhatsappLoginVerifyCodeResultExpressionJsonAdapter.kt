/*
 * Converts the JSON envelope with success, code, msg and data into a
 * WhatsappLoginVerifyCodeResultExpression and back, and hands the data object to the adapter Moshi
 * supplies for WhatsappLoginVerifyCodeExpression. Decoding uses the same mask scheme as the inner
 * adapter. When all four keys are present, the ordinary constructor is called. When any key is
 * absent, a reflected default-argument constructor is called, so the data class defaults fill the
 * gaps. Encoding writes every key, in the order success, code, msg, data.
 */
package com.fenreto.feature.login.network.response_data

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class WhatsappLoginVerifyCodeResultExpressionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WhatsappLoginVerifyCodeResultExpression>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "code", "msg", "data")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "success")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "msg")
    private val expressionAdapter: JsonAdapter<WhatsappLoginVerifyCodeExpression?> = moshi.adapter(WhatsappLoginVerifyCodeExpression::class.java, emptySet(), "data")
    @Volatile
    private var constructorRef: Constructor<WhatsappLoginVerifyCodeResultExpression>? = null

    override fun toString(): String = "GeneratedJsonAdapter(WhatsappLoginVerifyCodeResultExpression)"

    override fun fromJson(reader: JsonReader): WhatsappLoginVerifyCodeResultExpression {
        // These starting values are only placeholders: if a key is absent its mask bit stays set,
        // and the constructor applies its own default instead.
        var success: Boolean? = false
        var code: Int? = 0
        reader.beginObject()
        var msg: String? = null
        var data: WhatsappLoginVerifyCodeExpression? = null
        // Each property read clears its bit; -16 means all four were present
        var mask = -1
        while (reader.hasNext()) {
            val i = reader.selectName(this.options)
            when (i) {
                -1
                    -> { reader.skipName()
                    reader.skipValue() }
                0
                    -> { success = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success", reader)
                    mask = mask and 1.inv() }
                1
                    -> { code = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
                    mask = mask and 2.inv() }
                2
                    -> { msg = this.stringAdapter.fromJson(reader)
                    mask = mask and 4.inv() }
                3
                    -> { data = this.expressionAdapter.fromJson(reader)
                    mask = mask and 8.inv() }
            }
        }
        reader.endObject()
        // The !! cannot fail here, because mask -16 means both keys were read and each passed its
        // non-null check above.
        if (mask == -16) { return WhatsappLoginVerifyCodeResultExpression(
                success!!,
                code!!,
                msg,
                data,
            ) } else { val localConstructor = this.constructorRef
            // The parameter list mirrors the four properties, plus the int mask and the marker; a
            // reply holding only success and code leaves the mask at -4, so msg and data take
            // their null defaults.
            val kConstructor: Constructor<WhatsappLoginVerifyCodeResultExpression> = localConstructor
                ?: WhatsappLoginVerifyCodeResultExpression::class.java.getDeclaredConstructor(Boolean::class.java, Int::class.java, String::class.java, WhatsappLoginVerifyCodeExpression::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the constructor-marker parameter, and the reflected
            // constructor is cached after its first lookup.
            return kConstructor.newInstance(success, code, msg, data, mask, null) }
    }

    override fun toJson(writer: JsonWriter, value: WhatsappLoginVerifyCodeResultExpression?) {
        // A null value is refused with an exception instead of being written as JSON null.
        val value_ = value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("success")
        this.booleanAdapter.toJson(writer, value_.success)
        writer.name("code")
        this.intAdapter.toJson(writer, value_.code)
        writer.name("msg")
        this.stringAdapter.toJson(writer, value_.msg)
        writer.name("data")
        this.expressionAdapter.toJson(writer, value_.data)
        writer.endObject()
    }


}
