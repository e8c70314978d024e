/*
 * Reads and writes EventWhiteBlackListDetailExpression as a JSON object with the keys "whitelist"
 * and "blacklist", both handled by one shared list-of-strings adapter. fromJson records in a
 * bitmask which keys it saw. When both were seen it calls the plain constructor. Otherwise it
 * calls a reflective constructor that takes the mask, so absent properties get their default
 * values. That constructor is looked up once and kept in a volatile field.
 */
package com.fenreto.feature.statistics.expression

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EventWhiteBlackListDetailExpressionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<EventWhiteBlackListDetailExpression>() {
    /**
     * Set on the first object that lacks a key; volatile so threads sharing this adapter see the
     * stored reference.
     */
    @Volatile
    private var constructorRef: Constructor<EventWhiteBlackListDetailExpression>? = null
    private val options: JsonReader.Options =
        JsonReader.Options.of("whitelist", "blacklist")
    private val listAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java,
                String::class.java
            ), emptySet(), "whitelist"

        )

    override fun fromJson(jsonReader: JsonReader): EventWhiteBlackListDetailExpression? {
        jsonReader.beginObject()
        var whitelist: List<String>? = null
        var blacklist: List<String>? = null
        // One bit per property; a bit is cleared when its property was read.
        var mask = -1
        while (jsonReader.hasNext()) {
            // selectName gives the key's index in options, or -1 for any other key; that key and
            // its value are skipped so extra fields do not fail parsing.
            when (jsonReader.selectName(this.options)) {
                -1 -> {
                    jsonReader.skipName()
                    jsonReader.skipValue()
                }
                0 -> {
                    whitelist = this.listAdapter.fromJson(jsonReader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    blacklist = this.listAdapter.fromJson(jsonReader)
                    mask = mask and 2.inv()
                }
            }
        }

        jsonReader.endObject()
        // -4 has every bit set except the low two, so both keys were read; with only "whitelist"
        // present the mask is -2 and the reflective branch runs.
        return if (mask == -4) {
            EventWhiteBlackListDetailExpression(whitelist, blacklist)
        } else {
            val localConstructor: Constructor<EventWhiteBlackListDetailExpression> =
                constructorRef ?: EventWhiteBlackListDetailExpression::class.java.getDeclaredConstructor(
                    List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The mask tells the constructor which parameters to replace with defaults; the
            // trailing null fills the marker parameter.
            localConstructor.newInstance(whitelist, blacklist, mask, null as Any?)
        }
    }

    override fun toJson(jsonWriter: JsonWriter, eventWhiteBlackListDetailExpression: EventWhiteBlackListDetailExpression?) {
        // A null object is rejected rather than written as JSON null.
        eventWhiteBlackListDetailExpression ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        jsonWriter.beginObject()
        jsonWriter.name("whitelist")
        this.listAdapter.toJson(jsonWriter, eventWhiteBlackListDetailExpression.whitelist)
        jsonWriter.name("blacklist")
        this.listAdapter.toJson(jsonWriter, eventWhiteBlackListDetailExpression.blacklist)
        jsonWriter.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(EventWhiteBlackListDetailExpression)"
    }
}
