/*
 * Converts AppUpgradeExpression to and from a JSON object for Moshi. fromJson reads the object in
 * one pass: it matches each key against a fixed options table, reads the value with a delegate
 * adapter for that type, and clears one bit of a mask. If every key was seen, it calls the primary
 * constructor. If not, it calls the Kotlin default-arguments constructor through reflection, which
 * is cached in a field, so absent keys take their declared defaults. toJson writes all seven keys
 * in a fixed order.
 */
package com.fenreto.feature.common.data

import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AppUpgradeExpressionJsonAdapter(moshi: Moshi) :
    JsonAdapter<AppUpgradeExpression>() {
    /**
     * The position of each name in this list is both the index that selectName returns and the
     * mask bit that gets cleared, so this order must match the when branches and the constructor
     * parameters.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "is_force_update", "new_version",
        "top_image", "description", "button_background_color",
        "button_text",
        "ignore_interval_days"
    )

    /**
     * One delegate per value type is shared by every field of that type; integerAdapter, for
     * example, reads both new_version and ignore_interval_days.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet<Annotation>(), "is_force_update")

    private val integerAdapter: JsonAdapter<Int?> =
        moshi.adapter<Int?>(Int::class.javaObjectType, emptySet<Annotation>(), "new_version")

    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet<Annotation>(), "top_image")

    /**
     * Looked up lazily on the first object with missing keys, then reused; if two threads race,
     * both resolve the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<AppUpgradeExpression>? = null


    override fun fromJson(reader: JsonReader): AppUpgradeExpression? {
        var isForceUpdate: Boolean? = null
        var newVersion: Int? = null
        var topImage: String? = null
        var description: String? = null
        var buttonBackgroundColor: String? = null
        var buttonText: String? = null
        var ignoreIntervalDays: Int? = null
        reader.beginObject()
        // All bits start set; bit i means parameter i is still absent and is cleared once key i is
        // read.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // selectName leaves an unmatched name unconsumed, so both the name and its
                    // value are skipped to reach the next pair.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    isForceUpdate = this.booleanAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    newVersion = this.integerAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }

                2 -> {
                    topImage = this.stringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }

                3 -> {
                    description = this.stringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }

                4 -> {
                    buttonBackgroundColor = this.stringAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }

                5 -> {
                    buttonText = this.stringAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }

                6 -> {
                    ignoreIntervalDays = this.integerAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }
            }
        }
        reader.endObject()
        // -128 is -1 with its low seven bits cleared, meaning every key appeared. For example,
        // JSON with only is_force_update and new_version leaves mask = -1 and not 3 = -4, so the
        // else branch runs.
        if (mask == -128) {
            return AppUpgradeExpression(
                isForceUpdate,
                newVersion,
                topImage,
                description,
                buttonBackgroundColor,
                buttonText,
                ignoreIntervalDays
            )
        } else {
            var constructor = this.constructorRef
            if (constructor == null) {
                // Looks up the seven parameters, then an int mask in which a set bit selects that
                // parameter's default, then a DefaultConstructorMarker passed as null.
                constructor = AppUpgradeExpression::class.java.getDeclaredConstructor(
                    Boolean::class.javaObjectType,
                    Int::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    DefaultConstructorMarker::class.java
                )
                this.constructorRef = constructor
            }

            // With mask -4, parameters 2 to 6 take their declared defaults and the locals passed
            // for them are ignored; because every default here is null, the result equals a direct
            // call.
            return constructor.newInstance(
                isForceUpdate,
                newVersion,
                topImage,
                description,
                buttonBackgroundColor,
                buttonText,
                ignoreIntervalDays,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: AppUpgradeExpression?) {
        // Null is rejected here; wrapping the adapter with nullSafe() is how a null value gets
        // written.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null properties are still named; whether they appear in the output depends on the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("is_force_update")
        this.booleanAdapter.toJson(writer, value.is_force_update)
        writer.name("new_version")
        this.integerAdapter.toJson(writer, value.new_version)
        writer.name("top_image")
        this.stringAdapter.toJson(writer, value.top_image)
        writer.name("description")
        this.stringAdapter.toJson(writer, value.description)
        writer.name("button_background_color")
        this.stringAdapter.toJson(writer, value.button_background_color)
        writer.name("button_text")
        this.stringAdapter.toJson(writer, value.button_text)
        writer.name("ignore_interval_days")
        this.integerAdapter.toJson(writer, value.ignore_interval_days)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AppUpgradeExpression)"
    }
}
