/*
 * Turns a JSON object with the keys url, session_id, expired_duration and ab_key into a
 * WhatsappLoginVerifyCodeExpression, and turns one back into JSON. fromJson reads the keys in any
 * order and skips unknown ones. It records in a bit mask which of the four keys it saw. If all
 * four were seen it calls the normal constructor; otherwise it calls a reflected default-argument
 * constructor that takes the mask. toJson writes all four keys in a fixed order.
 */
package com.fenreto.feature.login.network.response_data

import java.lang.reflect.Constructor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class WhatsappLoginVerifyCodeExpressionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WhatsappLoginVerifyCodeExpression>() {
    /**
     * The position of each name here is the index that selectName returns, and that index picks
     * the branch and the mask bit below, so reordering these names would send values to the wrong
     * property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url", "session_id", "expired_duration", "ab_key")
    /**
     * This adapter is shared by url, session_id and ab_key.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")
    private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "expired_duration")
    /**
     * Holds the synthetic constructor, looked up on the first decode that lacks a key and reused
     * after that; it is volatile so that other threads see the stored value.
     */
    @Volatile
    private var constructorRef: Constructor<WhatsappLoginVerifyCodeExpression>? = null

    override fun toString(): String = "GeneratedJsonAdapter(WhatsappLoginVerifyCodeExpression)"

    override fun fromJson(reader: JsonReader): WhatsappLoginVerifyCodeExpression {
        reader.beginObject()
        var url: String? = null
        var sessionId: String? = null
        var expiredDuration: Long? = null
        var abKey: String? = null
        // Each property read clears its bit; -16 means all four were present
        var mask = -1
        while (reader.hasNext()) {
            val i = reader.selectName(options)
            // An index of -1 means a name that is not in options, so the name and its value are
            // dropped and unknown keys do not fail parsing.
            when { i == -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                i == 0 -> {
                    url = stringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                i == 1 -> {
                    sessionId = stringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                i == 2 -> {
                    expiredDuration = longAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                i == 3 -> {
                    abKey = stringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
            } }
        reader.endObject()
        if (mask == -16) {
            return WhatsappLoginVerifyCodeExpression(url, sessionId, expiredDuration, abKey)
        } else {
            // Bits still set mark absent keys: reading only url and session_id gives -1 and ~1 and
            // ~2 = -4, so the constructor falls back to defaults for expired_duration and ab_key.
            val localConstructor = this.constructorRef
            val kConstructor: Constructor<WhatsappLoginVerifyCodeExpression> = localConstructor
                ?: WhatsappLoginVerifyCodeExpression::class.java.getDeclaredConstructor(String::class.java, String::class.java, Long::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the constructor-marker parameter.
            return kConstructor.newInstance(url, sessionId, expiredDuration, abKey, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: WhatsappLoginVerifyCodeExpression?) {
        // A null value is refused with an exception instead of being written as JSON null.
        val value_ = value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("url")
        this.stringAdapter.toJson(writer, value_.url)
        writer.name("session_id")
        this.stringAdapter.toJson(writer, value_.sessionId)
        writer.name("expired_duration")
        this.longAdapter.toJson(writer, value_.expiredDuration)
        writer.name("ab_key")
        this.stringAdapter.toJson(writer, value_.abKey)
        writer.endObject()
    }


}
