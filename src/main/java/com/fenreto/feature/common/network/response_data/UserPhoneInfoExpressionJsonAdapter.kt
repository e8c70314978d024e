/*
 * Converts UserPhoneInfoExpression to and from JSON for Moshi. fromJson reads matching keys with a
 * single shared string delegate and clears one mask bit per key. It then picks either the primary
 * constructor or a cached, reflectively found default-arguments constructor, so only absent keys
 * get the empty-string default. toJson writes the four keys in a fixed order.
 */
package com.fenreto.feature.common.network.response_data

import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UserPhoneInfoExpressionJsonAdapter(moshi: Moshi) :
    JsonAdapter<UserPhoneInfoExpression>() {
    /**
     * The list index is the branch number in fromJson and the mask bit, so the order must match
     * the constructor parameters.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "reseller_name", "reseller_phone_number",
        "bound_reseller_phone_number", "pic_whatsapp_id"
    )

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "reseller_name"
    )


    /**
     * Cached after the first object with missing keys; Volatile publishes it to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<UserPhoneInfoExpression>? = null


    override fun fromJson(reader: JsonReader): UserPhoneInfoExpression {
        var resellerName: String? = null
        var resellerPhoneNumber: String? = null
        var boundResellerPhoneNumber: String? = null
        var picWhatsappId: String? = null
        reader.beginObject()
        // Bits 0 to 3 are set while reseller_name, reseller_phone_number,
        // bound_reseller_phone_number and pic_whatsapp_id are unread; -2, -3, -5 and -9 each clear
        // one of them.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // An unmatched name is not consumed by selectName, so the name and its value
                    // are both skipped.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    resellerName = this.stringAdapter.fromJson(reader)
                    mask = mask and -2
                }

                1 -> {
                    resellerPhoneNumber = this.stringAdapter.fromJson(reader)
                    mask = mask and -3
                }

                2 -> {
                    boundResellerPhoneNumber = this.stringAdapter.fromJson(reader)
                    mask = mask and -5
                }

                3 -> {
                    picWhatsappId = this.stringAdapter.fromJson(reader)
                    mask = mask and -9
                }
            }
        }
        reader.endObject()
        // -16 means all four bits were cleared. If only reseller_name arrived, mask is -2 and the
        // other three properties become empty strings rather than the null locals.
        if (mask == -16) {
            return UserPhoneInfoExpression(
                resellerName,
                resellerPhoneNumber,
                boundResellerPhoneNumber,
                picWhatsappId
            )
        } else {
            var constructor = this.constructorRef
            if (constructor == null) {
                constructor = UserPhoneInfoExpression::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    DefaultConstructorMarker::class.java
                )
                this.constructorRef = constructor
            }

            // A key that is present keeps whatever the delegate returned, null included, because
            // its bit is cleared and its default is not applied.
            return constructor.newInstance(
                resellerName,
                resellerPhoneNumber,
                boundResellerPhoneNumber,
                picWhatsappId,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: UserPhoneInfoExpression?) {
        // Null is rejected; wrap the adapter with nullSafe() to write null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("reseller_name")
        this.stringAdapter.toJson(writer, value.reseller_name)
        writer.name("reseller_phone_number")
        this.stringAdapter.toJson(writer, value.reseller_phone_number)
        writer.name("bound_reseller_phone_number")
        this.stringAdapter.toJson(writer, value.bound_reseller_phone_number)
        writer.name("pic_whatsapp_id")
        this.stringAdapter.toJson(writer, value.pic_whatsapp_id)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(UserPhoneInfoExpression)"
    }
}
