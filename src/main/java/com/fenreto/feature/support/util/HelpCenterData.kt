/*
 * Holds one help-center entry: a question id, question and answer strings in their _cn, _en and
 * _in forms (there is no answer_cn), plus sub- and top-category labels, ids and an icon, each
 * exposed unchanged through a SupportEntry getter.
 */
package com.fenreto.feature.support.util

import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set to true, Moshi's code generator produces HelpCenterDataJsonAdapter,
 * which Moshi finds by that name; every parameter is a non-null String, so each key must be
 * present and non-null in the JSON.
 */
@JsonClass(generateAdapter = true)
data class HelpCenterData(
    val question_id: String,
    val answer_en: String,
    val answer_in: String,
    val question_cn: String,
    val question_en: String,
    val question_in: String,
    val sub_category_cn: String,
    val sub_category_en: String,
    val sub_category_in: String,
    val sub_category_id: String,
    val top_category_cn: String,
    val top_category_en: String,
    val top_category_in: String,
    val top_category_icon: String,
    val top_category_id: String,
) : SupportEntry {
    override fun getQuestionId(): String = question_id
    override fun getAnswerEn(): String = answer_en
    override fun getAnswerIn(): String = answer_in
    override fun getQuestionCn(): String = question_cn
    override fun getQuestionEn(): String = question_en
    override fun getQuestionIn(): String = question_in
    override fun getSubCategoryCn(): String = sub_category_cn
    override fun getSubCategoryEn(): String = sub_category_en
    override fun getSubCategoryIn(): String = sub_category_in
    override fun getSubCategoryId(): String = sub_category_id
    override fun getTopCategoryCn(): String = top_category_cn
    override fun getTopCategoryEn(): String = top_category_en
    override fun getTopCategoryIn(): String = top_category_in
    override fun getTopCategoryIcon(): String = top_category_icon
    override fun getTopCategoryId(): String = top_category_id
}
