/*
 * Lists the desc text of each FaqItem in rows inflated from FaqReplyItemBinding. Rows are recycled
 * through a ViewHolder that is stored in the root view's tag. Each row's click goes to a
 * ReplyClickListener built from this adapter and the row's position.
 */
package support.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.chat.FaqItem
import app.chat.Message2
import app.order2.ReplyClickListener
import faqbinding.FaqReplyItemBinding
import com.fenreto.feature.support.util.ManualTicketType

class FaqReplyQuestionListAdapter(
    val myList: List<FaqItem>,
    val myItemClickCallback: (Message2, String, String, String, ManualTicketType) -> Unit,
    val question: Message2?
) : BaseAdapter() {

    class ViewHolder(val myBinding: FaqReplyItemBinding) {
        val root: View = myBinding.root
        init {
            // Stored in the tag so getView can get the holder back from a recycled convertView,
            // which must therefore come from this adapter.
            root.tag = this
        }
    }

    override fun getCount(): Int = myList.size

    override fun getItem(position: Int): Any = myList[position]

    /**
     * The id is the position itself, so ids shift when the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        if (convertView == null) {
            val binding = FaqReplyItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            holder = ViewHolder(binding)
        } else {
            holder = convertView.tag as ViewHolder
        }
        (holder.myBinding.questionText as TextView).text = myList[position].desc
        // Set again on every bind, so a recycled row reports its current position rather than its
        // old one.
        holder.root.setOnClickListener(ReplyClickListener(this, position))
        return holder.root
    }
}
