/*
 * Wraps a SupportEntry as a node in a tree of top categories, sub categories and questions,
 * forwarding every SupportEntry getter to the wrapped item. level decides which id identifies the
 * node, and equals compares only those ids. children holds the nodes of the next level, and
 * checked marks selection.
 */
package com.fenreto.feature.support.data

import com.fenreto.feature.support.util.SupportEntry

class SupportItemWrapper(
    data: SupportEntry,
    // 支持层级
    val level: Level,
    // 当前是否被选择
    var checked: Boolean? = false
) : SupportEntry {

    enum class Level(val value: Int) {
        TOP(0), SUB_CATEGORY(1), FAQ(99999)
    }

    // 下级列表
    val children: ArrayList<SupportItemWrapper> = arrayListOf()

    // 数据
    var item = data

    /**
     * item is a var, so assigning a new entry changes every getter's result without rebuilding the
     * wrapper.
     */
    override fun getQuestionId(): String = item.questionId
    override fun getAnswerEn(): String = item.answerEn
    override fun getAnswerIn(): String = item.answerIn
    override fun getQuestionCn(): String = item.questionCn
    override fun getQuestionEn(): String = item.questionEn
    override fun getQuestionIn(): String = item.questionIn
    override fun getSubCategoryEn(): String = item.subCategoryEn
    override fun getSubCategoryIn(): String = item.subCategoryIn
    override fun getSubCategoryCn(): String = item.subCategoryCn
    override fun getSubCategoryId(): String = item.subCategoryId
    override fun getTopCategoryEn(): String = item.topCategoryEn
    override fun getTopCategoryIn(): String = item.topCategoryIn
    override fun getTopCategoryCn(): String = item.topCategoryCn
    override fun getTopCategoryIcon(): String = item.topCategoryIcon
    override fun getTopCategoryId(): String = item.topCategoryId

    // The titles a row shows at each level: Indonesian, or English (En).
    fun topTitle(): String = item.topCategoryIn
    fun topTitleEn(): String = item.topCategoryEn
    fun subTitle(): String = item.subCategoryIn
    fun subTitleEn(): String = item.subCategoryEn
    fun faqTitle(): String = item.questionIn
    fun faqTitleEn(): String = item.questionEn
    fun categoryId(): String = item.subCategoryId
    fun questionId(): String = item.questionId
    fun iconUrl(): String = item.topCategoryIcon

    /**
     * The id of what the row stands for at its level: top category, sub category or question.
     */
    fun id(): String = when (level) {
        // For example, a SUB_CATEGORY node returns subCategoryId even though the entry also
        // carries top category and question ids.
        Level.TOP -> item.topCategoryId
        Level.SUB_CATEGORY -> item.subCategoryId
        Level.FAQ -> item.questionId
    }

    /**
     * A non-wrapper falls back to the inherited equals. Two wrappers are equal when their id()
     * strings match, whatever their level or checked state.
     */
    override fun equals(other: Any?) = if (other == null || other !is SupportItemWrapper)
        super.equals(other) else
        other.id() == id()
}
