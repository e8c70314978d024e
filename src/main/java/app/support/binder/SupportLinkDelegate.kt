/*
 * Shows auto-sent chat messages that carry link text. canBind selects these messages,
 * createViewHolder inflates a LinkViewHolder, and bind colours and linkifies the text. Link taps
 * pass through LinkUrlClickHandler to myLinkUrlClickCallback together with the row position. The
 * bubble's width depends on how wide the measured text is.
 */
package app.support.binder

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import bindings.BinderRegistry
import app.chat.Message2
import com.fenreto.feature.support.view.SupportLinkTextView
import app.solraren.DeviceInfo
import app.recycler.ItemBinder
import app.recycler.SectionViewHolder
import app.support.SupportUtil

class SupportLinkDelegate(
    val myLinkUrlClickCallback: (Int, String, View) -> Unit,
    private val myErrorClickCallback: (Int, Message2) -> Unit
) :
    ItemBinder<SectionViewHolder<*>, Message2>() {

    /**
     * Computed once, on first use, as 78% of the screen width and truncated to a whole number; for
     * example, 1080 px gives 842.
     */
    private val maxWidth by lazy { (DeviceInfo.getScreenWidth() * 0.78f).toInt() }
    /**
     * Because this requires auto to be non-null, the requireNotNull in bind does not throw for any
     * item that passed this check.
     */
    override fun canBind(item: Any?): Boolean {
        return item is Message2 && item.type == Message2.MessageType.AutoSendType && item.auto != null
    }

    override fun createViewHolder(parent: ViewGroup): SectionViewHolder<*> {
        return LinkViewHolder(parent, myErrorClickCallback)
    }

    override fun bind(holder: SectionViewHolder<*>, item: Message2) {
        val linkHolder = holder as LinkViewHolder
        linkHolder.bindStatus(item)
        val auto = requireNotNull(item.auto)
        val binding = linkHolder.myBinding
        val linkTextView = binding.linkText as (SupportLinkTextView)
        linkTextView.setTextColor(linkHolder.parseColorOrDefault(auto.textColor, "#FF000000"))
        linkTextView.setLinkTextColor(linkHolder.parseColorOrDefault(auto.linkColor, "#FF2E87EF"))
        val autoText = auto.text
        // The first argument is true when the message was not sent by the current user.
        val spanText = SupportUtil.linkifyText(
            !item.user.isMySelf(), autoText,
            LinkUrlClickHandler(this, linkHolder)
        )
        linkTextView.text = spanText
        // Without LinkMovementMethod, taps on the clickable spans would not reach their handlers.
        linkTextView.movementMethod = LinkMovementMethod.getInstance()
        val paddingX = DeviceInfo.dpToPx(20f)
        val spanWidth =
            linkTextView.paint.measureText(spanText, 0, spanText.length).toInt()
        // Text that would not fit within maxWidth minus 20dp of padding gets the fixed maxWidth,
        // so it wraps; shorter text uses wrap_content. For example, with maxWidth 842 and 60 px of
        // padding, text measuring 800 px is wider than 782 and gets width 842. Both branches set
        // the width because holders are recycled, and a width from an earlier bind would otherwise
        // stay.
        if (spanWidth > maxWidth - paddingX) {
            val linearParams = (linkTextView.layoutParams as FrameLayout.LayoutParams)
            linearParams.width = maxWidth
            linkTextView.layoutParams = linearParams
        } else {
            val linearParams = (linkTextView.layoutParams as FrameLayout.LayoutParams)
            linearParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            linkTextView.layoutParams = linearParams
        }
    }

    class LinkViewHolder(
        parent: ViewGroup,
        errorClickCallback: (Int, Message2) -> Unit,
    ) :
        BaseMessageHolder(parent, errorClickCallback) {

        /**
         * Assigned in createItemView, which must run before bind reads the binding.
         */
        lateinit var myBinding: BinderRegistry
        override fun createItemView(container: ViewGroup): View {
            myBinding = BinderRegistry.inflate(LayoutInflater.from(container.context), container, false)
            return myBinding.root as FrameLayout
        }
    }
}
