package com.fenreto.feature.support.util

import com.squareup.moshi.JsonClass
import support.data.SupportEntry

/**
 * Every field is non-null: the generated adapter rejects a missing or null key instead of filling
 * in a default.
 */
@JsonClass(generateAdapter = true)
data class HelpCenterData(
    override val question_id: String,
    override val answer_en: String,
    override val answer_in: String,
    override val question_cn: String,
    override val question_en: String,
    override val question_in: String,
    override val sub_category_cn: String,
    override val sub_category_en: String,
    override val sub_category_in: String,
    override val sub_category_id: String,
    override val top_category_cn: String,
    override val top_category_en: String,
    override val top_category_in: String,
    override val top_category_icon: String,
    override val top_category_id: String,
) : SupportEntry
