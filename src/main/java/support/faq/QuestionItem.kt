package support.faq

/**
 * One question offered by a FAQ step: the flow node's id, its text, its question id and an icon
 * as a base64 data URL (empty when the node has none).
 */
class QuestionItem(
    val id: String,
    val text: String,
    val questionId: String,
    val iconBase64: String
)
