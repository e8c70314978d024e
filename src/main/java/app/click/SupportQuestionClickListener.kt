/*
 * Adapts the generic list click interface to the support callback: the tapped category becomes a
 * question-classification request for the message bound to the holder.
 */
package app.click

import app.chat.Message2
import app.chat.QuestionItem
import app.core.ClickCallbackListener
import app.recycler.SectionViewHolder
import com.fenreto.feature.support.util.ManualTicketType

/**
 * A tap on a category of a chat message's "other questions" card: hands the message and the
 * category's flow node id, question id and text to the support click callback as a question
 * classification.
 */
class SupportQuestionClickListener(
    private val supportClickCallback: (Message2, String, String, String, ManualTicketType) -> Unit,
    private val holder: SectionViewHolder<Message2>,
) : ClickCallbackListener<QuestionItem> {
    override fun onClick(kind: Int, item: QuestionItem) {
        // A holder with no bound message ignores the tap; kind is not read, so every part of the
        // row acts the same.
        val message = holder.item ?: return
        supportClickCallback(message, item.id, item.questionId, item.text, ManualTicketType.QuestionClassification)
    }
}
