/*
 * Converts EventWhiteBlackListExpression to and from a JSON object with the keys "firebase",
 * "facebook" and "adjust". Each value goes through one detail adapter obtained from moshi.
 * fromJson clears one mask bit for each key it reads. If all three keys appeared it calls the
 * plain constructor. Otherwise it uses a cached reflective constructor that takes the mask and
 * fills in defaults for the missing properties. toJson always writes all three keys in that fixed
 * order.
 */
package com.fenreto.feature.statistics.expression

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EventWhiteBlackListExpressionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<EventWhiteBlackListExpression>() {
    /**
     * Looked up on the first object that lacks a key, then reused; volatile so other threads see
     * the stored reference.
     */
    @Volatile
    private var constructorRef: Constructor<EventWhiteBlackListExpression>? = null
    private val options: JsonReader.Options =
        JsonReader.Options.of("firebase", "facebook", "adjust")
    /**
     * One adapter serves all three properties because they share the same type.
     */
    private val detailAdapter: JsonAdapter<EventWhiteBlackListDetailExpression?> =
        moshi.adapter(
            EventWhiteBlackListDetailExpression::class.java, emptySet(), "firebase"
        )

    override fun fromJson(jsonReader: JsonReader): EventWhiteBlackListExpression? {
        jsonReader.beginObject()
        var firebase: EventWhiteBlackListDetailExpression? = null
        var facebook: EventWhiteBlackListDetailExpression? = null
        var adjust: EventWhiteBlackListDetailExpression? = null
        // One bit per property; a bit is cleared when its property was read.
        var mask = -1
        while (jsonReader.hasNext()) {
            // An unknown key gives -1, and it is skipped together with its value.
            when (jsonReader.selectName(this.options)) {
                -1 -> {
                    jsonReader.skipName()
                    jsonReader.skipValue()
                }
                0 -> {
                    firebase = this.detailAdapter.fromJson(jsonReader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    facebook = this.detailAdapter.fromJson(jsonReader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    adjust = this.detailAdapter.fromJson(jsonReader)
                    mask = mask and 4.inv()
                }
            }
        }
        jsonReader.endObject()
        // -8 means the low three bits are all cleared; for example, if "adjust" is missing the
        // mask is -1 & ~1 & ~2 = -4, which takes the reflective path.
        return if (mask == -8) {
            EventWhiteBlackListExpression(firebase, facebook, adjust)
        } else {
            // Integer.TYPE is the primitive int parameter that receives the mask, and the marker
            // class is the final parameter of this defaults constructor.
            val localConstructor: Constructor<EventWhiteBlackListExpression> =
                constructorRef ?: EventWhiteBlackListExpression::class.java.getDeclaredConstructor(
                    EventWhiteBlackListDetailExpression::class.java,
                    EventWhiteBlackListDetailExpression::class.java,
                    EventWhiteBlackListDetailExpression::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Missing properties take their null defaults; the trailing null fills the marker
            // argument.
            localConstructor.newInstance(firebase, facebook, adjust, mask, null as Any?)
        }
    }

    override fun toJson(jsonWriter: JsonWriter, eventWhiteBlackListExpression: EventWhiteBlackListExpression?) {
        // A null object throws instead of writing JSON null.
        eventWhiteBlackListExpression ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        jsonWriter.beginObject()
        jsonWriter.name("firebase")
        this.detailAdapter.toJson(jsonWriter, eventWhiteBlackListExpression.firebase)
        jsonWriter.name("facebook")
        this.detailAdapter.toJson(jsonWriter, eventWhiteBlackListExpression.facebook)
        jsonWriter.name("adjust")
        this.detailAdapter.toJson(jsonWriter, eventWhiteBlackListExpression.adjust)
        jsonWriter.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(EventWhiteBlackListExpression)"
    }
}
