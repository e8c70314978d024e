/*
 * Lists suggested questions as rows in an AdapterView, using the position as both list index and
 * item id. Each row's holder is stored as the tag on its root view, so a recycled convertView
 * gives its holder back without another inflate.
 */
package support.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.chat.Message2
import app.chat.QuestionItem
import com.fenreto.feature.support.util.ManualTicketType
import faqbinding.FaqReplyItemBinding
import app.order2.ReplyClickListener

class GuessAskQuestionAdapter(
    val items: List<QuestionItem>, val clickCallback: (Message2, String, String, String, ManualTicketType) -> Unit, val message: Message2,
) : BaseAdapter() {
    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val holder: GuessAskViewHolder
        if (convertView == null) {
            val binding = FaqReplyItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            holder = GuessAskViewHolder(
                binding,
            )
        } else {
            // This cast relies on every row view being created through GuessAskViewHolder, whose
            // init sets the tag.
            holder = convertView.tag as GuessAskViewHolder
        }
        holder.binding.questionText.text = items[position].text
        // A new listener is set on every bind, so a recycled row reports its current position
        // rather than the one it was first made for.
        holder.itemView.setOnClickListener(
            ReplyClickListener(
                this,
                position
            )
        )
        return holder.itemView
    }

    class GuessAskViewHolder(val binding: FaqReplyItemBinding) {
        val itemView: View

        init {
            itemView = binding.root
            itemView.setTag(this)
        }
    }

    companion object {
        const val defaultValue = 0
    }
}
