/*
 * Maps AccountExistsExpression to and from a JSON object with success, code, msg and data.
 * fromJson matches each name against options and reads the value through the adapter for its type;
 * one boolean adapter is shared by success and data. For each field it reads, it clears that
 * field's bit in the mask. A mask with all four bits cleared selects the plain constructor; any
 * other mask goes to the cached default-argument constructor, so absent fields take their declared
 * defaults. toJson writes all four fields in declaration order.
 */
package com.fenreto.feature.login.network.response_data

import java.lang.reflect.Constructor
import java.util.Objects
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AccountExistsExpressionJsonAdapter(moshi: Moshi) :
    JsonAdapter<AccountExistsExpression>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("success", "code", "msg", "data")

    /**
     * Built for the boxed Boolean type so JSON null can be read and written, matching the nullable
     * properties.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

    private val integerAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "code")

    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "msg")

    @Volatile
    private var constructorRef: Constructor<AccountExistsExpression>? = null

    override fun fromJson(reader: JsonReader): AccountExistsExpression {
        reader.beginObject()
        // Each bit still set in the mask marks a property left to its default value
        var mask = -1
        var success: Boolean? = null
        var code: Int? = null
        var msg: String? = null
        var data: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    success = booleanAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFE.toInt()
                }

                1 -> {
                    code = integerAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFD.toInt()
                }

                2 -> {
                    msg = stringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFB.toInt()
                }

                3 -> {
                    data = booleanAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }
            }
        }
        reader.endObject()
        // -16 is -1 with bits 0 to 3 cleared. For {"success":true,"data":false} the mask ends at
        // -10, so bits 1 and 2 stay set and code becomes 0 and msg null.
        return if (mask == -16) {
            AccountExistsExpression(success, code, msg, data)
        } else {
            val localConstructor = constructorRef
            val result: Constructor<AccountExistsExpression>
            if (localConstructor == null) {
                // The parameter list mirrors the default-argument constructor: the four boxed
                // property types, the int mask and the marker type. A mismatch makes
                // getDeclaredConstructor throw NoSuchMethodException.
                result =
                    AccountExistsExpression::class.java.getDeclaredConstructor(
                        Boolean::class.javaObjectType,
                        Int::class.javaObjectType,
                        String::class.java,
                        Boolean::class.javaObjectType,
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
                data,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: AccountExistsExpression?) {
        val value_: AccountExistsExpression = Objects.requireNonNull<AccountExistsExpression>(
            value,
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("code")
        integerAdapter.toJson(writer, value_.code)
        writer.name("msg")
        stringAdapter.toJson(writer, value_.msg)
        writer.name("data")
        booleanAdapter.toJson(writer, value_.data)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AccountExistsExpression)"
    }
}
