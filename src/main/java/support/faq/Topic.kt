/*
 * Holds a titled question list with an image and footer; the last four parameters aren't kept.
 */
package support.faq

class Topic(
    val title: String,

    val subtitle: String,

    val imageUrl: String,

    val footer: String,

    val items: List<QuestionEntry>,

    caption: String,

    note: String,

    label: String,

    link: String
)
