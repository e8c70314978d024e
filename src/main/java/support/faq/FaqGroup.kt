/*
 * Groups FAQ question items under a title, icon and position; id isn't stored.
 */
package support.faq

class FaqGroup(
    id: String,

    val title: String,

    val subtitle: String,

    val iconUrl: String,

    val description: String,

    val position: Int,

    val items: List<QuestionItem>
)
