/*
 * Reads and writes PhoneNumStatusExpression as a JSON object with success, code, msg and data,
 * passing each value to an adapter obtained from the Moshi instance; data goes through the
 * PhoneStatusInfoExpression adapter. fromJson records in a bit mask which names appeared. If all
 * four did, it calls the constructor directly; otherwise it hands the mask to a cached reflective
 * constructor that fills the absent fields with their declared defaults. toJson writes the four
 * fields in a fixed order.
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

class PhoneNumStatusExpressionJsonAdapter(moshi: Moshi) :
    JsonAdapter<PhoneNumStatusExpression>() {

    /**
     * The when branches in fromJson depend on this index order: 0 success, 1 code, 2 msg, 3 data.
     * Reordering these names without changing the branches would send values to the wrong field.
     */
    val options: JsonReader.Options =
        JsonReader.Options.of("success", "code", "msg", "data")

    val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "success")

    val intAdapter: JsonAdapter<Int> =
        moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "code")

    val stringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "msg")

    val dataAdapter: JsonAdapter<PhoneStatusInfoExpression> =
        moshi.adapter<PhoneStatusInfoExpression>(
            PhoneStatusInfoExpression::class.java,
            emptySet(),
            "data"
        )

    @Volatile
    var constructorRef: Constructor<PhoneNumStatusExpression>? = null

    override fun fromJson(reader: JsonReader): PhoneNumStatusExpression {
        var success: Boolean? = false
        var code: Int? = 0
        var msg: String? = null
        var data: PhoneStatusInfoExpression? = null
        // Starts with every bit set. Reading a field clears its bit (success 1, code 2, msg 4,
        // data 8), so a bit still set afterwards means that field was absent.
        var mask: Int = -1

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Names not in options are dropped together with their values, so extra fields
                    // in the object do not fail the read.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null for success or code is rejected with the exception
                    // Util.unexpectedNull builds, while msg and data accept null.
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
            PhoneNumStatusExpression(
                success = success ?: false,
                code = code ?: 0,
                msg = msg,
                data = data
            )
        } else {
            // Example: with only success and code present, mask is -1 & ~1 & ~2 = -4. Bits 4 and 8
            // stay set, so the Kotlin default-arguments constructor fills msg and data from their
            // declared defaults and ignores the null locals passed for them. The trailing null
            // fills the marker parameter.
            val constructor: Constructor<PhoneNumStatusExpression> =
                this.constructorRef
                    ?: PhoneNumStatusExpression::class.java.getDeclaredConstructor(
                        Boolean::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        String::class.java,
                        PhoneStatusInfoExpression::class.java,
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

    override fun toJson(writer: JsonWriter, value_: PhoneNumStatusExpression?) {
        // A null value fails here with a NullPointerException carrying this message.
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("success")
        this.booleanAdapter.toJson(writer, value_!!.success)
        writer.name("code")
        // The helper receives the code value, the int adapter, the writer and the name "msg"; the
        // next line writes the msg value without its own name call.
        JsonFieldWriter.writeIntThenName(value_.code, this.intAdapter, writer, "msg")
        this.stringAdapter.toJson(writer, value_.msg)
        writer.name("data")
        this.dataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(PhoneNumStatusExpression)"
    }
}
