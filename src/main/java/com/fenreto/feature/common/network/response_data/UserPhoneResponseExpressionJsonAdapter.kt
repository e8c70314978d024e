/*
 * Converts UserPhoneResponseExpression to and from JSON for Moshi. Keys are matched against an
 * options table, and each value is read by a per-type delegate; the data object is read by the
 * UserPhoneInfoExpression adapter that Moshi supplies. A mask records which keys were seen, so
 * missing ones take their declared defaults through a cached default-arguments constructor. A null
 * read for success or code is rejected, because those properties are non-null.
 */
package com.fenreto.feature.common.network.response_data

import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserPhoneResponseExpressionJsonAdapter(moshi: Moshi) :
    JsonAdapter<UserPhoneResponseExpression>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success", "code", "msg",
        "data"
    )

    /**
     * Requests the primitive boolean and int types, matching the non-null success and code
     * properties.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "success")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "code")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "msg"
    )

    private val infoAdapter: JsonAdapter<UserPhoneInfoExpression?> = moshi.adapter(
        UserPhoneInfoExpression::class.java,
        emptySet(), "data"
    )


    @Volatile
    private var constructorRef: Constructor<UserPhoneResponseExpression>? = null


    override fun fromJson(reader: JsonReader): UserPhoneResponseExpression {
        // These starting values are passed to the constructor only in positions whose mask bit is
        // still set, where the declared defaults replace them.
        var success: Boolean? = false
        var code: Int? = 0
        var msg: String? = null
        var data: UserPhoneInfoExpression? = null
        reader.beginObject()
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    success = this.booleanAdapter.fromJson(reader)
                    // Fails at the current reader path instead of storing null into a non-null
                    // property.
                    if (success == null) {
                        throw Util.unexpectedNull("success", "success", reader)
                    }

                    mask = mask and -2
                }

                1 -> {
                    code = this.intAdapter.fromJson(reader)
                    if (code == null) {
                        throw Util.unexpectedNull("code", "code", reader)
                    }
                    // The mask values -2, -3, -5 and -9 clear bits 0 to 3, one per key.
                    mask = mask and -3
                }

                2 -> {
                    msg = this.stringAdapter.fromJson(reader)
                    mask = mask and -5
                }

                3 -> {
                    data = this.infoAdapter.fromJson(reader)
                    mask = mask and -9
                }
            }
        }
        reader.endObject()
        // -16 means all four keys were read; both null checks then passed, so the !! on success
        // and code cannot fail.
        if (mask == -16) {
            return UserPhoneResponseExpression(success!!, code!!, msg, data)
        } else {
            var constructor = this.constructorRef
            if (constructor == null) {
                // The parameters are the four properties, then an int mask in which a set bit
                // selects the default, then a DefaultConstructorMarker passed as null.
                constructor = UserPhoneResponseExpression::class.java.getDeclaredConstructor(
                    Boolean::class.java,
                    Int::class.java,
                    String::class.java,
                    UserPhoneInfoExpression::class.java,
                    Int::class.javaPrimitiveType,
                    DefaultConstructorMarker::class.java
                )
                this.constructorRef = constructor
            }

            // For example, JSON with only msg gives mask -5, so success becomes false, code 0 and
            // data null from the declared defaults.
            return constructor.newInstance(success, code, msg, data, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: UserPhoneResponseExpression?) {
        // Null is rejected; wrap the adapter with nullSafe() to write null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All four keys are written in a fixed order, with data delegated to infoAdapter.
        writer.beginObject()
        writer.name("success")
        this.booleanAdapter.toJson(writer, value.success)
        writer.name("code")
        this.intAdapter.toJson(writer, value.code)
        writer.name("msg")
        this.stringAdapter.toJson(writer, value.msg)
        writer.name("data")
        this.infoAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(UserPhoneResponseExpression)"
    }
}
