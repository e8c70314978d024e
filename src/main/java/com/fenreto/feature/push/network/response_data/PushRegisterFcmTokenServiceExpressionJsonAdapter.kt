/*
 * A Moshi JsonAdapter for PushRegisterFcmTokenServiceExpression. fromJson walks the object once,
 * matches each key against options by position, and fills success, code and msg through nullable
 * per-type adapters obtained from Moshi. toJson writes all three names in a fixed order and passes
 * null fields on to those adapters.
 */
package com.fenreto.feature.push.network.response_data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class PushRegisterFcmTokenServiceExpressionJsonAdapter(moshi: Moshi): JsonAdapter<PushRegisterFcmTokenServiceExpression>(){
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success",
        "code",
        "msg"
    )

    /**
     * javaObjectType asks for the boxed Boolean, so a JSON null is read as null rather than being
     * rejected as a primitive; the same holds for the Int adapter.
     */
    private val successAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType, emptySet(), "success"
    )

    private val codeAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType, emptySet(), "code"
    )

    private val msgAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "msg"
    )

    override fun fromJson(reader: JsonReader): PushRegisterFcmTokenServiceExpression? {
        var _reader = reader
        _reader.beginObject()
        var success: Boolean? = null
        var code: Int? = null
        var msg: String? = null
        while (_reader.hasNext()) {
            // Indices follow the options order: 0 is success, 1 is code, 2 is msg, and -1 is an
            // unknown key, skipped with its value; for example, {"code":200,"extra":true} gives
            // success null, code 200 and msg null.
            when (_reader.selectName(this.options)) {
                -1 -> {
                    _reader.skipName()
                    _reader.skipValue()
                }
                0 -> {
                    success = successAdapter.fromJson(_reader)
                }
                1 -> {
                    code = codeAdapter.fromJson(_reader)
                }
                2 -> {
                    msg = msgAdapter.fromJson(_reader)
                }
            }
        }
        _reader.endObject()
        return PushRegisterFcmTokenServiceExpression(
            success = success,
            code = code,
            msg = msg
        )
    }

    override fun toJson(writer: JsonWriter, value: PushRegisterFcmTokenServiceExpression?) {
        var _writer = writer
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        _writer.beginObject()
        _writer.name("success")
        // A null field is written as a JSON null, and whether the writer keeps or drops that
        // name-and-null pair depends on its serializeNulls setting.
        successAdapter.toJson(_writer, value.success)
        _writer.name("code")
        codeAdapter.toJson(_writer, value.code)
        _writer.name("msg")
        msgAdapter.toJson(_writer, value.msg)
        _writer.endObject()
    }

    override fun toString(): String = ("GeneratedJsonAdapter"
            + "(" + "PushRegisterFcmTokenServiceExpression" + ")")
}
