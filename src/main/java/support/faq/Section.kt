/*
 * Holds a heading, its tags and the question entries listed under it.
 */
package support.faq

class Section(
    val heading: String,

    val tags: List<String>,

    val questions: List<QuestionEntry>
)
