package support.faq

/**
 * The "guess your question" card of a FAQ step: its title, the change-batch button text and colour,
 * the title over the category list, how many questions the flow holds, the questions shown now and
 * the categories.
 */
class RecommendedQuestions(
    val title: String,
    val refreshText: String,
    val refreshTextColor: String,
    val orWantText: String,
    val count: Int,
    val items: List<QuestionItem>,
    val categories: List<QuestionItem>
)
