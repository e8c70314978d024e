/*
 * Converts LoginRequest to and from a JSON object with a single token field. fromJson walks the
 * object's names, reads token through the string adapter and uses a bit mask to track whether
 * token appeared. If token appeared, the ordinary constructor runs. Otherwise Kotlin's
 * default-argument constructor is looked up once by reflection, cached and given the mask, so the
 * declared default applies. toJson always writes the token name followed by its value.
 */
package com.fenreto.feature.login.network.request_data

import java.lang.reflect.Constructor
import java.util.Objects
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginRequestJsonAdapter(moshi: Moshi) : JsonAdapter<LoginRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("token")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "token"
    )

    @Volatile
    private var constructorRef: Constructor<LoginRequest>? = null

    override fun fromJson(reader: JsonReader): LoginRequest {
        reader.beginObject()
        var token: String? = null
        // Each bit still set in the mask marks a property left to its default value
        var mask = -1
        // For a name not listed in options, selectName returns -1 without consuming the name, so
        // both the name and its value must be skipped.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    token = stringAdapter.fromJson(reader)
                    // Clearing bit 0 records that token came from the JSON, even when its value
                    // was null.
                    mask = mask and 0xFFFFFFFE.toInt()
                }
            }
        }
        reader.endObject()
        // -2 means bit 0 was cleared. For {"token":"a"} the mask goes from -1 to -2 and the
        // primary constructor is used; for {} it stays -1 and the reflective path runs.
        return if (mask == -2) {
            LoginRequest(token)
        } else {
            val localConstructor = constructorRef
            val result: Constructor<LoginRequest>
            if (localConstructor == null) {
                result =
                    LoginRequest::class.java.getDeclaredConstructor(
                        String::class.java,
                        Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                this.constructorRef = result
            } else {
                result = localConstructor
            }
            result.newInstance(
                token,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: LoginRequest?) {
        val value_: LoginRequest = Objects.requireNonNull<LoginRequest>(
            value,
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(LoginRequest)"
    }
}
