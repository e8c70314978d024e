/*
 * Converts JSON objects to HelpCenterData and back with Moshi, reading and writing all fifteen
 * string fields under their snake_case keys. fromJson walks the object once, matches each key
 * against fieldOptions by position and collects values in nullable locals. Unknown keys are
 * skipped and an explicit null throws at once. Any key still unset after the loop throws while the
 * constructor arguments are built. toJson writes the same fifteen keys in the same fixed order,
 * and both directions share one String adapter fetched at construction, so no per-call state is
 * kept.
 */
package com.fenreto.feature.support.util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * moshi is used only by the field initializer that fetches the String adapter; it is not stored as
 * a property.
 */
class HelpCenterDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HelpCenterData>() {
    /**
     * The position of each name here is the index that selectName returns, so "question_id" is 0
     * and "top_category_id" is 14; reordering or inserting a name means renumbering every branch
     * in fromJson.
     */
    private val fieldOptions: JsonReader.Options = JsonReader.Options.of(
        "question_id",
        "answer_en",
        "answer_in",
        "question_cn",
        "question_en",
        "question_in",
        "sub_category_cn",
        "sub_category_en",
        "sub_category_in",
        "sub_category_id",
        "top_category_cn",
        "top_category_en",
        "top_category_in",
        "top_category_icon",
        "top_category_id"
    )
    /**
     * One String adapter serves every field in both directions; "question_id" is only the label
     * passed to the lookup, and the nullable type lets this class see a JSON null and report it
     * itself.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "question_id"
    )

    override fun fromJson(reader: JsonReader): HelpCenterData {
        // beginObject requires the next token to be a JSON object, so any other token makes the
        // reader throw before a field is read.
        reader.beginObject()
        // Each key has one slot, which stays null until that key is seen, so null after the loop
        // means the key never appeared; the slot names differ from the keys, for example answerId
        // takes answer_in and subCategoryId0 takes sub_category_id.
        var questionId: String? = null
        var answerEn: String? = null
        var answerId: String? = null
        var questionCn: String? = null
        var questionEn: String? = null
        var questionId0: String? = null
        var subCategoryCn: String? = null
        var subCategoryEn: String? = null
        var subCategoryId: String? = null
        var subCategoryId0: String? = null
        var topCategoryCn: String? = null
        var topCategoryEn: String? = null
        var topCategoryId: String? = null
        var topCategoryIcon: String? = null
        var topCategoryId0: String? = null
        // Keys may arrive in any order; a repeated key overwrites its slot, so the last value
        // wins, but a null repeat still throws even after a valid one.
        while (reader.hasNext()) {
            // selectName reads the key and matches it against the precomputed options in one step,
            // returning its index or -1.
            when (reader.selectName(fieldOptions)) {
                -1 -> {
                    // -1 means no listed name matched, for example "views"; skipName and skipValue
                    // drop the whole pair, nested values included, so extra fields do not fail the
                    // parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null is rejected here at the key's own path rather than
                    // left for the missing-property check; each of the other fourteen branches
                    // repeats this pattern.
                    questionId = nullableStringAdapter.fromJson(reader)
                    if (questionId == null) {
                        throw Util.unexpectedNull(
                            "question_id",
                            "question_id",
                            reader
                        )
                    }
                }
                1 -> {
                    answerEn = nullableStringAdapter.fromJson(reader)
                    if (answerEn == null) {
                        throw Util.unexpectedNull(
                            "answer_en",
                            "answer_en",
                            reader
                        )
                    }
                }
                2 -> {
                    answerId = nullableStringAdapter.fromJson(reader)
                    if (answerId == null) {
                        throw Util.unexpectedNull(
                            "answer_in",
                            "answer_in",
                            reader
                        )
                    }
                }
                3 -> {
                    questionCn = nullableStringAdapter.fromJson(reader)
                    if (questionCn == null) {
                        throw Util.unexpectedNull(
                            "question_cn",
                            "question_cn",
                            reader
                        )
                    }
                }
                4 -> {
                    questionEn = nullableStringAdapter.fromJson(reader)
                    if (questionEn == null) {
                        throw Util.unexpectedNull(
                            "question_en",
                            "question_en",
                            reader
                        )
                    }
                }
                5 -> {
                    // Index 5, "question_in", fills questionId0, which is separate from the
                    // questionId slot used by "question_id".
                    questionId0 = nullableStringAdapter.fromJson(reader)
                    if (questionId0 == null) {
                        throw Util.unexpectedNull(
                            "question_in",
                            "question_in",
                            reader
                        )
                    }
                }
                6 -> {
                    subCategoryCn = nullableStringAdapter.fromJson(reader)
                    if (subCategoryCn == null) {
                        throw Util.unexpectedNull(
                            "sub_category_cn",
                            "sub_category_cn",
                            reader
                        )
                    }
                }
                7 -> {
                    subCategoryEn = nullableStringAdapter.fromJson(reader)
                    if (subCategoryEn == null) {
                        throw Util.unexpectedNull(
                            "sub_category_en",
                            "sub_category_en",
                            reader
                        )
                    }
                }
                8 -> {
                    // Index 8 is "sub_category_in" and goes into subCategoryId, while
                    // "sub_category_id" at index 9 fills subCategoryId0.
                    subCategoryId = nullableStringAdapter.fromJson(reader)
                    if (subCategoryId == null) {
                        throw Util.unexpectedNull(
                            "sub_category_in",
                            "sub_category_in",
                            reader
                        )
                    }
                }
                9 -> {
                    subCategoryId0 = nullableStringAdapter.fromJson(reader)
                    if (subCategoryId0 == null) {
                        throw Util.unexpectedNull(
                            "sub_category_id",
                            "sub_category_id",
                            reader
                        )
                    }
                }
                10 -> {
                    topCategoryCn = nullableStringAdapter.fromJson(reader)
                    if (topCategoryCn == null) {
                        throw Util.unexpectedNull(
                            "top_category_cn",
                            "top_category_cn",
                            reader
                        )
                    }
                }
                11 -> {
                    topCategoryEn = nullableStringAdapter.fromJson(reader)
                    if (topCategoryEn == null) {
                        throw Util.unexpectedNull(
                            "top_category_en",
                            "top_category_en",
                            reader
                        )
                    }
                }
                12 -> {
                    // Index 12 is "top_category_in" and goes into topCategoryId, while
                    // "top_category_id" at index 14 fills topCategoryId0.
                    topCategoryId = nullableStringAdapter.fromJson(reader)
                    if (topCategoryId == null) {
                        throw Util.unexpectedNull(
                            "top_category_in",
                            "top_category_in",
                            reader
                        )
                    }
                }
                13 -> {
                    topCategoryIcon = nullableStringAdapter.fromJson(reader)
                    if (topCategoryIcon == null) {
                        throw Util.unexpectedNull(
                            "top_category_icon",
                            "top_category_icon",
                            reader
                        )
                    }
                }
                14 -> {
                    topCategoryId0 = nullableStringAdapter.fromJson(reader)
                    if (topCategoryId0 == null) {
                        throw Util.unexpectedNull(
                            "top_category_id",
                            "top_category_id",
                            reader
                        )
                    }
                }
            }
        }
        // endObject consumes the closing brace and leaves the reader just after this object, so a
        // caller parsing a list or an enclosing object can continue.
        reader.endObject()
        // Named arguments are evaluated in the order written, so when several keys are absent the
        // error names the first one in this list; for input {} that is question_id. Present keys
        // have already passed the null check, so each elvis here fires only for an absent key.
        return HelpCenterData(
            question_id = questionId ?: throw Util.missingProperty(
                "question_id",
                "question_id",
                reader
            ),
            answer_en = answerEn ?: throw Util.missingProperty(
                "answer_en",
                "answer_en",
                reader
            ),
            answer_in = answerId ?: throw Util.missingProperty(
                "answer_in",
                "answer_in",
                reader
            ),
            question_cn = questionCn ?: throw Util.missingProperty(
                "question_cn",
                "question_cn",
                reader
            ),
            question_en = questionEn ?: throw Util.missingProperty(
                "question_en",
                "question_en",
                reader
            ),
            question_in = questionId0 ?: throw Util.missingProperty(
                "question_in",
                "question_in",
                reader
            ),
            sub_category_cn = subCategoryCn ?: throw Util.missingProperty(
                "sub_category_cn",
                "sub_category_cn",
                reader
            ),
            sub_category_en = subCategoryEn ?: throw Util.missingProperty(
                "sub_category_en",
                "sub_category_en",
                reader
            ),
            sub_category_in = subCategoryId ?: throw Util.missingProperty(
                "sub_category_in",
                "sub_category_in",
                reader
            ),
            sub_category_id = subCategoryId0 ?: throw Util.missingProperty(
                "sub_category_id",
                "sub_category_id",
                reader
            ),
            top_category_cn = topCategoryCn ?: throw Util.missingProperty(
                "top_category_cn",
                "top_category_cn",
                reader
            ),
            top_category_en = topCategoryEn ?: throw Util.missingProperty(
                "top_category_en",
                "top_category_en",
                reader
            ),
            top_category_in = topCategoryId ?: throw Util.missingProperty(
                "top_category_in",
                "top_category_in",
                reader
            ),
            top_category_icon = topCategoryIcon ?: throw Util.missingProperty(
                "top_category_icon",
                "top_category_icon",
                reader
            ),
            top_category_id = topCategoryId0 ?: throw Util.missingProperty(
                "top_category_id",
                "top_category_id",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: HelpCenterData?) {
        // A null HelpCenterData is refused with an exception instead of being written as JSON
        // null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every HelpCenterData property is non-null, so the shared adapter never writes null
        // below; keys go out in the same order as fieldOptions, and an object written here reads
        // back through fromJson with the same values.
        writer.beginObject()
        writer.name("question_id")
        nullableStringAdapter.toJson(writer, value_.question_id)
        writer.name("answer_en")
        nullableStringAdapter.toJson(writer, value_.answer_en)
        writer.name("answer_in")
        nullableStringAdapter.toJson(writer, value_.answer_in)
        writer.name("question_cn")
        nullableStringAdapter.toJson(writer, value_.question_cn)
        writer.name("question_en")
        nullableStringAdapter.toJson(writer, value_.question_en)
        writer.name("question_in")
        nullableStringAdapter.toJson(writer, value_.question_in)
        writer.name("sub_category_cn")
        nullableStringAdapter.toJson(writer, value_.sub_category_cn)
        writer.name("sub_category_en")
        nullableStringAdapter.toJson(writer, value_.sub_category_en)
        writer.name("sub_category_in")
        nullableStringAdapter.toJson(writer, value_.sub_category_in)
        writer.name("sub_category_id")
        nullableStringAdapter.toJson(writer, value_.sub_category_id)
        writer.name("top_category_cn")
        nullableStringAdapter.toJson(writer, value_.top_category_cn)
        writer.name("top_category_en")
        nullableStringAdapter.toJson(writer, value_.top_category_en)
        writer.name("top_category_in")
        nullableStringAdapter.toJson(writer, value_.top_category_in)
        writer.name("top_category_icon")
        nullableStringAdapter.toJson(writer, value_.top_category_icon)
        writer.name("top_category_id")
        nullableStringAdapter.toJson(writer, value_.top_category_id)
        writer.endObject()
    }

    /**
     * A fixed label that names the handled type and does not depend on any parsed data.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(HelpCenterData)"
    }
}
