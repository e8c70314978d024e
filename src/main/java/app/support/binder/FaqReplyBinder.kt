/*
 * Renders an FAQ reply message as a list of suggested questions, with an expand/collapse toggle
 * when there are more questions than the reply's itemCount. The expanded state lives in the
 * holder. Tapping the toggle flips that state and reports the new value with the adapter position,
 * and bind reads it to choose the label, its colour and how many questions the list adapter gets.
 * A linkified "switch to manual" line is shown only for manual replies, and in the overflow case
 * only while the list is expanded.
 */
package app.support.binder

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewbinding.ViewBindings
import app.chat.Message2
import app.chat.Message2.MessageType
import app.solraren.DeviceInfo
import app.recycler.ItemBinder
import app.recycler.SectionViewHolder
import app.resources.R.layout as LayoutRes
import app.resources.ResourceIds
import app.resources.R.string as StringRes
import app.support.SupportUtil
import appcontext.AppContextHolder
import app.view.setThrottledClick as setOnSafeClickListener
import com.fenreto.feature.common.WrapListView
import com.fenreto.feature.support.util.ManualTicketType
import com.fenreto.feature.support.view.SupportLinkTextView
import faqbinding.SupportBinderFaqReplyLayoutBinding
import support.ui.FaqReplyQuestionListAdapter

class FaqReplyBinder(
	private val myExpandedCallback: (position: Int, expanded: Boolean) -> Unit,
	private val myLinkUrlClickCallback: (position: Int, url: String, view: View) -> Unit,
	private val myItemClickCallback: (Message2, String, String, String, ManualTicketType) -> Unit,
	private val myErrorClickCallback: (position: Int, message: Message2) -> Unit,
) : ItemBinder<SectionViewHolder<*>, Any>() {

	override fun canBind(item: Any): Boolean {
		return item is Message2 && item.type == MessageType.FaqReplyType && item.faqReply != null
	}

	override fun createViewHolder(parent: ViewGroup): SectionViewHolder<*> {
		return FaqReplyHolder(parent, myErrorClickCallback, myExpandedCallback)
	}

	override fun bind(holder: SectionViewHolder<*>, item: Any) {
		holder as FaqReplyHolder
		item as Message2
		holder.bindStatus(item)
		// Any non-zero value of manual marks the reply as manual.
		val manual = item.manual != 0
		val faqReply = requireNotNull(item.faqReply)
		val size = faqReply.itemCount
		val itemList = faqReply.items
		var list = itemList
		val listSize = itemList.size
		val binding = holder.myBinding
		val expand = binding.supportSupportFaqReplyExpand as TextView
		// When the items fit within itemCount, no toggle is needed and the manual line depends
		// only on the manual flag. For example, with itemCount 3, three items show no toggle,
		// while five items show a toggle and only the first three questions while collapsed.
		if (listSize <= size) {
			expand.visibility = View.GONE
			val manualText = binding.supportSupportFaqReplyManual as SupportLinkTextView
			bindExpandText(holder.adapterPosition, manualText, manual)
		} else {
			expand.visibility = View.VISIBLE
			val expanded = holder.isExpanded()
			if (expanded) {
				expand.text = faqReply.collapseText
				expand.setTextColor(
					holder.parseColorOrDefault(
						faqReply.collapseColor, "#FF666666"
					)
				)
			} else {
				expand.text = faqReply.expandText
				expand.setTextColor(
					holder.parseColorOrDefault(
						faqReply.expandColor, "#FF666666"
					)
				)
				// Collapsed: only the first itemCount questions are shown
				list = list.subList(0, size)
			}
			val manualText = binding.supportSupportFaqReplyManual as SupportLinkTextView
			// While collapsed, the manual line stays hidden even for a manual reply; it appears
			// only once the user expands the list.
			bindExpandText(
				holder.adapterPosition, manualText,
				manual && expanded
			)
		}
		val listView = binding.supportSupportFaqReplyList as WrapListView
		// A new adapter is created on every bind, so the list always reflects the current slice
		// and the message being bound.
		listView.adapter = FaqReplyQuestionListAdapter(list, myItemClickCallback, item)
	}

	/**
	 * The position is captured when bind runs, so link clicks report the position the holder had
	 * at that time.
	 */
	fun bindExpandText(position: Int, manualText: TextView, manual: Boolean) {
		if (!manual) {
			manualText.visibility = View.GONE
			return
		}
		val text = AppContextHolder.getAppContext().getString(
			StringRes.support_switch_to_manual_expand_text
		)
		// Passing true marks this text as linkified for the non-self side, the same value used for
		// messages from other users.
		manualText.text = SupportUtil.linkifyText(true, text) { url: String, tv: View ->
			myLinkUrlClickCallback.invoke(position, url, tv)
		}
		manualText.movementMethod = LinkMovementMethod.getInstance()
		manualText.visibility = View.VISIBLE
	}

	class FaqReplyHolder(
		group: ViewGroup,
		errorClickCallback: (position: Int, message: Message2) -> Unit,
		private val myExpandedCallback: (position: Int, expanded: Boolean) -> Unit
	) : BaseMessageHolder(group, errorClickCallback) {
		lateinit var myBinding: SupportBinderFaqReplyLayoutBinding

		/**
		 * Uses the same 78% of screen width that caps the text bubbles.
		 */
		override fun getItemWidth(): Int {
			return (DeviceInfo.getScreenWidth() * 0.78F).toInt()
		}

		override fun createItemView(container: ViewGroup): View {
			val view = LayoutInflater.from(container.context)
				.inflate(LayoutRes.support_binder_faq_reply_layout, container, false)
			// Id of the child currently looked up, reported if it is missing
			var id = ResourceIds.support_support_faq_reply_expand
			// The children are looked up in a fixed order, and id is updated before each lookup,
			// so the exception names the first required child that is missing from the inflated
			// layout.
			val expandText = ViewBindings.findChildViewById<TextView>(view, id)
			if (expandText != null) {
				id = ResourceIds.support_support_faq_reply_list
				val questionList = ViewBindings.findChildViewById<WrapListView>(view, id)
				if (questionList != null) {
					id = ResourceIds.support_support_faq_reply_manual
					val manualText = ViewBindings.findChildViewById<SupportLinkTextView>(view, id)
					if (manualText != null) {
						myBinding = SupportBinderFaqReplyLayoutBinding(
							view as LinearLayoutCompat, expandText, questionList, manualText
						)
						val expandView = myBinding.supportSupportFaqReplyExpand as TextView
						// The click listener is attached once, when the view is created, rather
						// than on every bind; it toggles state and then reports the position
						// together with the new state.
						expandView.setOnSafeClickListener({
							toggleExpanded()
							myExpandedCallback.invoke(adapterPosition, isExpanded())
						})
						return myBinding.root as LinearLayoutCompat
					}
				}
			}
			// Reached only when one of the three lookups returns null.
			val resourceName = view.resources.getResourceName(id)
			throw NullPointerException("Missing required view with ID: " + resourceName)
		}
	}
}
