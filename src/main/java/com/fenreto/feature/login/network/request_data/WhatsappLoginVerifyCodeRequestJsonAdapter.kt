/*
 * Reads and writes WhatsappLoginVerifyCodeRequest as a JSON object with device_id and session_id
 * fields, both handled by one nullable string adapter. fromJson clears one mask bit for each field
 * it finds. When both fields were seen it uses the plain constructor; otherwise it uses a cached
 * default-argument constructor, found by reflection, that fills the missing fields from their
 * declared defaults. toJson writes both names in a fixed order.
 */
package com.fenreto.feature.login.network.request_data

import java.lang.reflect.Constructor
import java.util.Objects
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WhatsappLoginVerifyCodeRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<WhatsappLoginVerifyCodeRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of("device_id", "session_id")

    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "device_id"
        )

    /**
     * Volatile so that a constructor cached by one thread is visible to others; null just means
     * the lookup has not happened yet.
     */
    @Volatile
    private var constructorRef: Constructor<WhatsappLoginVerifyCodeRequest>? = null

    override fun fromJson(reader: JsonReader): WhatsappLoginVerifyCodeRequest {
        reader.beginObject()
        var deviceId: String? = null
        var sessionId: String? = null
        // Each bit still set in the mask marks a property left to its default value
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    deviceId = stringAdapter.fromJson(reader)
                    // Bit 0 belongs to device_id and bit 1 to session_id. An explicit JSON null
                    // clears the bit too, so the property becomes null rather than the
                    // empty-string default.
                    mask = mask and 0xFFFFFFFE.toInt()
                }

                1 -> {
                    sessionId = stringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFD.toInt()
                }
            }
        }
        reader.endObject()
        // -4 is -1 with bits 0 and 1 cleared. With only device_id present the mask is -2, bit 1
        // stays set and session_id falls back to an empty string.
        return if (mask == -4) {
            WhatsappLoginVerifyCodeRequest(deviceId, sessionId)
        } else {
            val localConstructor = constructorRef
            val result: Constructor<WhatsappLoginVerifyCodeRequest>
            if (localConstructor == null) {
                result =
                    WhatsappLoginVerifyCodeRequest::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                this.constructorRef = result
            } else {
                result = localConstructor
            }
            result.newInstance(
                deviceId,
                sessionId,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: WhatsappLoginVerifyCodeRequest?) {
        val value_: WhatsappLoginVerifyCodeRequest = Objects.requireNonNull<WhatsappLoginVerifyCodeRequest>(
            value,
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        writer.beginObject()
        writer.name("device_id")
        stringAdapter.toJson(writer, value_.device_id)
        writer.name("session_id")
        stringAdapter.toJson(writer, value_.session_id)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(WhatsappLoginVerifyCodeRequest)"
    }
}
