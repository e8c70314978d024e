/*
 * Sorts entries by where the query first occurs, ignoring case. The question compared is
 * questionEn when lang is "en" and questionIn for any other value.
 */
package helpmodel

import com.fenreto.feature.support.util.SupportEntry

/**
 * Orders search results: questions (in the language searched) that contain the query earlier come
 * first, and among equals the shorter question.
 */
class QuestionRelevanceComparator(
    val model: HelpModel,
    val query: String,
    val lang: String,
) : Comparator<SupportEntry> {

    private fun question(entry: SupportEntry): String =
        if (lang == "en") entry.questionEn else entry.questionIn

    override fun compare(o1: SupportEntry, o2: SupportEntry): Int {
        val q1 = question(o1)
        val q2 = question(o2)
        // A question lacking the query maps to Int.MAX_VALUE, so it sorts after every match. For
        // query "pay", "Payment failed" (0) precedes "How to pay" (7).
        val i1 = q1.indexOf(query, ignoreCase = true).let { if (it < 0) Int.MAX_VALUE else it }
        val i2 = q2.indexOf(query, ignoreCase = true).let { if (it < 0) Int.MAX_VALUE else it }
        // On equal positions, including two non-matches, the shorter question comes first. Equal
        // lengths give 0 and keep the sort's existing order.
        return if (i1 != i2) i1.compareTo(i2) else q1.length.compareTo(q2.length)
    }
}
