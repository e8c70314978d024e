/*
 * A Moshi JsonAdapter for PushRegisterFcmTokenRequest: it reads a JSON object key by key into a
 * single token value and writes it back as an object with one token entry. The string value itself
 * is handled by an adapter obtained from Moshi.
 */
package com.fenreto.feature.push.network.request_data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class PushRegisterFcmTokenRequestJsonAdapter(
    moshi: Moshi
): JsonAdapter<PushRegisterFcmTokenRequest>()  {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "token"
    )

    private val tokenAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "token"
    )

    override fun fromJson(reader: JsonReader): PushRegisterFcmTokenRequest? {
        var _reader = reader
        _reader.beginObject()
        var token: String? = null
        while (_reader.hasNext()) {
            // selectName returns the position of a known key in options, or -1; unknown keys are
            // skipped together with their values, so {"token":"a","x":1} yields token "a".
            when (_reader.selectName(this.options)) {
                -1 -> {
                    _reader.skipName()
                    _reader.skipValue()
                }
                0 -> {
                    token = tokenAdapter.fromJson(_reader)
                }
            }
        }
        _reader.endObject()
        // A missing token key leaves the token null, and a repeated key keeps the last value read.
        return PushRegisterFcmTokenRequest(
            token = token,
        )
    }

    override fun toJson(writer: JsonWriter, value: PushRegisterFcmTokenRequest?) {
        var _writer = writer
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        _writer.beginObject()
        _writer.name("token")
        tokenAdapter.toJson(_writer, value.token)
        _writer.endObject()
    }

    override fun toString(): String = ("GeneratedJsonAdapter"
            + "(" + "PushRegisterFcmTokenRequest" + ")")
}
