package app.order2

import android.view.View
import app.chat.Message2
import com.fenreto.feature.support.util.ManualTicketType
import support.ui.FaqReplyQuestionListAdapter
import support.ui.GuessAskQuestionAdapter

/**
 * A tap on a question of a chat message's list: hands the message, the question's flow node id,
 * question id and text to the list's click callback. Questions of a FAQ step count as FAQ
 * questions, recommended ones as question classifications.
 */
class ReplyClickListener private constructor(
    private val click: () -> Unit
) : View.OnClickListener {
    constructor(adapter: FaqReplyQuestionListAdapter, position: Int) : this({
        val item = adapter.myList[position]
        adapter.question?.let {
            adapter.myItemClickCallback(it, item.faqId, item.questionId, item.desc, ManualTicketType.FaqQuestion)
        }
    })

    constructor(adapter: GuessAskQuestionAdapter, position: Int) : this({
        val item = adapter.items[position]
        adapter.clickCallback(adapter.message, item.id, item.questionId, item.text, ManualTicketType.QuestionClassification)
    })

    override fun onClick(view: View) = click()
}
