/*
 * Renders support-chat text messages in a speech bubble whose background depends on whether the
 * holder's message was sent by the current user. Messages from other users are turned into styled
 * spans once, cached on the message, and set through the renderer's plugin hooks. The user's own
 * messages are linkified, with clicks forwarded to the link callback. Width is settled per
 * message: a fixed cap derived from screen width, or wrap-content for short text.
 */
package app.support.binder

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.chat.Message2
import app.chat.Message2.MessageType
import app.solraren.DeviceInfo
import app.html.HtmlSpanner
import app.recycler.ItemBinder
import app.recycler.SectionViewHolder
import app.resources.R.drawable as IconResources
import app.support.SupportUtil
import appcontext.AppContextHolder
import chatbinding.SupportBinderChatTextBinding
import com.fenreto.feature.support.view.SupportLinkTextView
import io.noties.markwon.core.spans.LinkSpan as UrlSpan
import io.noties.markwon.Markwon as SpanRenderer
import io.noties.markwon.image.AsyncDrawableSpan as TabSpan

class ChatTextBinder(
	private val myLinkUrlClickCallback: (position: Int, url: String, view: View) -> Unit,
	private val myErrorClickCallback: (position: Int, message: Message2) -> Unit
) : ItemBinder<SectionViewHolder<*>, Any>() {

	/**
	 * Computed on first use and then reused for the lifetime of this binder; for example, a 1080
	 * px wide screen gives (1080 × 0.78).toInt() = 842 px.
	 */
	val maxWidth by lazy {
		(DeviceInfo.getScreenWidth() * 0.78F).toInt()
	}

	override fun canBind(item: Any): Boolean {
		// A text message whose text is null is left for another binder, which is what lets bind
		// call requireNotNull on it safely.
		return item is Message2 && item.type == MessageType.TextType && item.text != null
	}

	override fun createViewHolder(parent: ViewGroup): SectionViewHolder<*> {
		return ChatTextHolder(parent, myErrorClickCallback)
	}

	override fun bind(holder: SectionViewHolder<*>, item: Any) {
		holder as ChatTextHolder
		item as Message2
		holder.bindStatus(item)

		val text = requireNotNull(item.text)
		// The bubble side is chosen from the message already stored on the holder, while the later
		// branch uses the bound item.
		val bubble = if ((holder.item as Message2).user.isMySelf()) {
			IconResources.support_bg_chat_text_right
		} else {
			IconResources.support_bg_chat_text_left
		}
		(holder.myBinding.frame as FrameLayout).background =
			ContextCompat.getDrawable(AppContextHolder.getAppContext(), bubble)

		val text1 = holder.myBinding.text as SupportLinkTextView
		// The text's value field carries the link colour; when it cannot be parsed, a default blue
		// is used.
		text1.setLinkTextColor(holder.parseColorOrDefault(text.value, "#FF2E87EF"))
		val value = text.key
		if (!item.user.isMySelf()) {
			// Parsing happens only once per message; the spannable stays on the item, so rebinding
			// after scrolling reuses it.
			if (item.styledText == null) {
				item.styledText = HtmlSpanner.toSpannable(value, text.label)
			}
			item.styledText?.apply {
				val urlSpans = getSpans(0, value.length, UrlSpan::class.java)
				val tabSpans = getSpans(0, value.length, TabSpan::class.java)
				// Links or embedded images widen the view to the full cap, so they are not laid
				// out inside a narrow wrap-content bubble.
				if (urlSpans.isNotEmpty() || tabSpans.isNotEmpty()) {
					text1.layoutParams =
						(text1.layoutParams as FrameLayout.LayoutParams).apply { width = maxWidth }
				}

				text1.movementMethod = LinkMovementMethod.getInstance()
				// Let every renderer plugin prepare the view before and after the text is set
				val renderer = HtmlSpanner.renderer as SpanRenderer
				for (plugin in renderer.plugins) {
					plugin.beforeSetText(text1, this)
				}
				text1.setText(this, android.widget.TextView.BufferType.SPANNABLE)
				for (plugin in renderer.plugins) {
					plugin.afterSetText(text1)
				}
			}
		} else {
			// The first argument is always false in this branch, because it is only reached for
			// the user's own messages.
			val linkify = SupportUtil.linkifyText(!item.user.isMySelf(), value) { url: String, tv: View ->
				myLinkUrlClickCallback.invoke(holder.adapterPosition, url, tv)
			}
			text1.text = linkify
			text1.movementMethod = LinkMovementMethod.getInstance()
			// Twenty dp is subtracted from the cap before comparing. For example, at density 3
			// with a cap of 842 px, text measured wider than 782 px gets the fixed width; shorter
			// text wraps.
			val maxWidth = this.maxWidth - DeviceInfo.dpToPx(20F)
			val textWidth = text1.paint.measureText(linkify, 0, linkify.length).toInt()
			if (textWidth > maxWidth) {
				text1.updateWidth(false)
			} else {
				text1.updateWidth(true)
			}
		}
	}

	/**
	 * Only the width of the existing FrameLayout params is changed; the other layout values stay
	 * as they were.
	 */
	private fun SupportLinkTextView.updateWidth(isWrapContent: Boolean) {
		val width = if (isWrapContent) {
			FrameLayout.LayoutParams.WRAP_CONTENT
		} else {
			this@ChatTextBinder.maxWidth
		}
		layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
			this.width = width
		}
	}

	class ChatTextHolder(
		group: ViewGroup,
		errorClickCallback: (position: Int, message: Message2) -> Unit
	) : BaseMessageHolder(group, errorClickCallback) {
		lateinit var myBinding: SupportBinderChatTextBinding

		override fun createItemView(container: ViewGroup): View {
			myBinding = SupportBinderChatTextBinding.inflate(
				LayoutInflater.from(container.context), container, false
			)
			return myBinding.root as FrameLayout
		}
	}

}
