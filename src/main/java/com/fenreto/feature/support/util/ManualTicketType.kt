/*
 * Ticket counters with thresholds; each call to resolveTicketAction zeroes the kind-1 counters of
 * the other types.
 */
package com.fenreto.feature.support.util

enum class ManualTicketType(val label: String, val threshold: Long, val kind: Int) {
    QuestionClassification("QuestionClassification",2,1),//机器人标签无用累积数
    FaqQuestion("FaqQuestion",3,1),//点击faq问题累积数
    Useless("Useless",2,2)//无用累积数,发送客服
}
