/*
 * One listener class serving two adapters: the owner's type decides which list is read and which
 * callback is called.
 */
package app.order2

import android.view.View
import com.fenreto.feature.support.util.ManualTicketType
import support.ui.FaqReplyQuestionListAdapter
import support.ui.GuessAskQuestionAdapter

/**
 * A tap on the question at position of a chat message's list (owner): it hands the message, the
 * question's flow node id, question id and text to the list's click callback: questions of a FAQ
 * step count as FAQ questions, recommended ones as question classifications.
 */
class ReplyClickListener(val owner: Any, val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (owner) {
            is FaqReplyQuestionListAdapter -> {
                // position must be a valid index of myList, or the lookup throws; a null question
                // means the tap is ignored.
                val item = owner.myList[position]
                owner.question?.let {
                    owner.myItemClickCallback(it, item.faqId, item.questionId, item.desc, ManualTicketType.FaqQuestion)
                }
            }
            is GuessAskQuestionAdapter -> {
                val item = owner.items[position]
                // The guess-ask branch calls back with the adapter's message directly, with no
                // null check of its own.
                owner.clickCallback(owner.message, item.id, item.questionId, item.text, ManualTicketType.QuestionClassification)
            }
        }
    }
}
