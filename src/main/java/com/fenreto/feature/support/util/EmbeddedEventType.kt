/*
 * Event types recorded per ticket; the label prefixes each map key as label_key, and group 1
 * selects consecutive counting while any other group selects cumulative counting.
 */
package com.fenreto.feature.support.util

enum class EmbeddedEventType(val label: String, val threshold: Long, val group: Int) {
    EmbeddedChangeQuestion("EmbeddedChangeQuestion", -1,1),
    EmbeddedQuestionClassification("EmbeddedQuestionClassification", -1,1),
    EmbeddedSameQuestionClick("EmbeddedSameQuestionClick", -1,1),//点击了相同分析结果的问题
    EmbeddedUseless("EmbeddedUseless", -1,group = 2),//无用
    EmbeddedQuestionClick("EmbeddedQuestionClick", -1,group = 2),//普通的问题点击事件
}
