/*
 * Converts CommonExpression to and from a JSON object with success, code and msg. The adapters are
 * built in the init block before any call. fromJson reads each known name, rejects a null success
 * or code through Util.unexpectedNull, and clears a mask bit for each field seen. With all three
 * bits cleared the plain constructor runs; otherwise a cached default-argument constructor fills
 * the absent fields. toJson writes success, then hands the code and the next name to
 * JsonFieldWriter before writing msg.
 */
package com.fenreto.feature.login.network.response_data

import java.lang.reflect.Constructor
import java.util.Objects
import jc.JsonFieldWriter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CommonExpressionJsonAdapter(moshi: Moshi) : JsonAdapter<CommonExpression>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success",
        "code",
        "msg"
    )
    /**
     * Requested for the primitive classes because success and code are non-null; msg keeps a
     * nullable adapter.
     */
    private val booleanAdapter: JsonAdapter<Boolean>
    private val intAdapter: JsonAdapter<Int>
    private val stringAdapter: JsonAdapter<String?>

    @Volatile
    private var constructorRef: Constructor<CommonExpression>? = null

    init {
        val emptySet = emptySet<Annotation>()
        booleanAdapter = moshi.adapter(Boolean::class.java, emptySet, "success")
        intAdapter = moshi.adapter(Int::class.java, emptySet, "code")
        stringAdapter = moshi.adapter(String::class.java, emptySet, "msg")
    }

    override fun fromJson(reader: JsonReader): CommonExpression {
        // Locals start at the declared defaults rather than null, so success and code hold a value
        // even before any field is read.
        var success: Boolean? = false
        reader.beginObject()
        var code: Int? = 0
        var msg: String? = null
        // Each bit still set in the mask marks a property left to its default value
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    success = booleanAdapter.fromJson(reader)
                    if (success == null) {
                        // The success property cannot hold null, so a JSON null here stops parsing
                        // with a JsonDataException that names the field and the reader path.
                        throw Util.unexpectedNull("success", "success", reader)
                    }
                    mask = mask and 0xFFFFFFFE.toInt()
                }

                1 -> {
                    code = intAdapter.fromJson(reader)
                    if (code == null) {
                        throw Util.unexpectedNull(
                            "code",
                            "code",
                            reader
                        )
                    }
                    mask = mask and 0xFFFFFFFD.toInt()
                }

                2 -> {
                    msg = stringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFB.toInt()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with bits 0, 1 and 2 cleared. For {"success":true} the mask is -2, so code
        // falls back to 0 and msg to null through the reflective constructor.
        return if (mask == -8) {
            CommonExpression(success!!, code!!, msg)
        } else {
            val localConstructor = constructorRef
            val result: Constructor<CommonExpression>
            if (localConstructor ==  null) {
                // Primitive boolean and int types are needed here because the default-argument
                // constructor takes the non-null properties unboxed.
                result =
                    CommonExpression::class.java.getDeclaredConstructor(
                        java.lang.Boolean.TYPE,
                        java.lang.Integer.TYPE,
                        String::class.java,
                        Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                this.constructorRef = result
            } else {
                result = localConstructor
            }
            result.newInstance(
                success,
                code,
                msg,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: CommonExpression?) {
        val value_: CommonExpression =
            Objects.requireNonNull<CommonExpression>(value, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("code")
        // Writes the code value, then the name of the following "msg" field
        JsonFieldWriter.writeIntThenName(value_.code, intAdapter, writer, "msg")
        stringAdapter.toJson(writer, value_.msg)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(CommonExpression)"
    }
}
