/*
 * Reads and writes WhatsappLoginCustomTokenResultExpression as a JSON object with success, code,
 * msg and data; the nested data goes through the WhatsappLoginCustomTokenExpression adapter.
 * fromJson clears one mask bit per name it reads. If every bit is cleared, it calls the
 * constructor directly; otherwise it sends the mask to a cached reflective constructor that fills
 * the absent fields with their defaults. toJson always writes the fields in the order success,
 * code, msg, data.
 */
package com.fenreto.feature.login.network.response_data

import java.lang.reflect.Constructor
import java.util.Objects
import jc.JsonFieldWriter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class WhatsappLoginCustomTokenResultExpressionJsonAdapter(moshi: Moshi) :
    JsonAdapter<WhatsappLoginCustomTokenResultExpression>() {

    /**
     * The branch indexes in fromJson follow this order: 0 success, 1 code, 2 msg, 3 data. The
     * names and the branches must change together.
     */
    val options: JsonReader.Options =
        JsonReader.Options.of("success", "code", "msg", "data")

    val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "success")

    val intAdapter: JsonAdapter<Int> =
        moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "code")

    val stringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "msg")

    /**
     * The nested object is delegated to this adapter, so its own missing-field defaults and null
     * handling apply inside data.
     */
    val dataAdapter: JsonAdapter<WhatsappLoginCustomTokenExpression> =
        moshi.adapter<WhatsappLoginCustomTokenExpression>(
            WhatsappLoginCustomTokenExpression::class.java,
            emptySet(),
            "data"
        )

    @Volatile
    var constructorRef: Constructor<WhatsappLoginCustomTokenResultExpression>? = null

    override fun fromJson(reader: JsonReader): WhatsappLoginCustomTokenResultExpression {
        // The false and 0 starting values only reach the reflective path when the name is absent;
        // there the set mask bit makes the constructor use the declared defaults instead.
        var success: Boolean? = false
        var code: Int? = 0
        var msg: String? = null
        var data: WhatsappLoginCustomTokenExpression? = null
        // Each read clears one bit (success 1, code 2, msg 4, data 8); reading all four gives -1 &
        // ~15 = -16.
        var mask: Int = -1

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names are skipped along with their values instead of failing the
                    // read.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // success and code are non-null properties, so a JSON null for either throws
                    // the exception built by Util.unexpectedNull.
                    success = this.booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("success", "success", reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    code = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("code", "code", reader)
                    mask = mask and 2.inv()
                }

                2 -> {
                    msg = this.stringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }

                3 -> {
                    data = this.dataAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
            }
        }
        reader.endObject()

        // Every property bit cleared means all fields were present, so no defaults are needed.
        return if (mask == -16) {
            // On this path both success and code were read and cannot be null; the elvis fallbacks
            // only satisfy the non-null parameter types.
            WhatsappLoginCustomTokenResultExpression(
                success = success ?: false,
                code = code ?: 0,
                msg = msg,
                data = data
            )
        } else {
            // Example: an object with only data leaves mask at -1 & ~8 = -9. Bits 1, 2 and 4 stay
            // set, so success, code and msg take the defaults false, 0 and null. The final null
            // fills the marker parameter.
            val constructor: Constructor<WhatsappLoginCustomTokenResultExpression> =
                this.constructorRef
                    ?: WhatsappLoginCustomTokenResultExpression::class.java.getDeclaredConstructor(
                        Boolean::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        String::class.java,
                        WhatsappLoginCustomTokenExpression::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also {
                        this.constructorRef = it
                    }

            constructor.newInstance(
                success, code, msg, data, mask, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: WhatsappLoginCustomTokenResultExpression?) {
        // Passing null fails with a NullPointerException carrying this message; nullable callers
        // need the nullSafe wrapper.
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("success")
        this.booleanAdapter.toJson(writer, value_!!.success)
        writer.name("code")
        // The helper receives the code, the int adapter, the writer and the name "msg"; no
        // separate name call precedes the msg value on the next line.
        JsonFieldWriter.writeIntThenName(value_.code, this.intAdapter, writer, "msg")
        this.stringAdapter.toJson(writer, value_.msg)
        writer.name("data")
        this.dataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(WhatsappLoginCustomTokenResultExpression)"
    }
}
