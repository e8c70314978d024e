/*
 * Renders FAQ question messages as a bubble of clickable links. createViewHolder builds a
 * LinkTextHolder, whose binding is filled by createItemView during base construction. bind applies
 * the shared status row and picks the bubble side by sender. It then linkifies the question text
 * and sizes the text view. Link taps travel through LinkClickListener back to
 * linkUrlClickCallback.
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
import appcontext.AppContextHolder
import app.solraren.DeviceInfo
import app.recycler.ItemBinder
import app.recycler.SectionViewHolder
import resources.R
import app.support.SupportUtil
import ui.BinderRegistry

/**
 * 链接文本消息绑定器
 */
internal class LinkTextDelegate(
    val linkUrlClickCallback: (Int, String, View) -> Unit,
    private val errorClickCallback: (Int, Message2) -> Unit,
) : ItemBinder<SectionViewHolder<Message2>, Message2>() {

    /**
     * The faqAsk check here is what the requireNotNull in bind relies on.
     */
    override fun canBind(item: Any): Boolean = item is Message2 && item.type == MessageType.FaqAskType && item.faqAsk != null

    /**
     * 78% of the screen width, e.g. 1080 gives 842.
     */
    private val maxWidth: Int by lazy(fun(): Int = (DeviceInfo.getScreenWidth() * 0.78f).toInt())

    override fun createViewHolder(parent: ViewGroup): SectionViewHolder<Message2> {
        return LinkTextHolder(parent, errorClickCallback)
    }

    override fun bind(holder: SectionViewHolder<Message2>, item: Message2) {
        (holder as LinkTextHolder)

        holder.bindStatus(item)

        val bg = if (holder.item.user.isMySelf()) R.drawable.support_bg_chat_text_right else R.drawable.support_bg_chat_text_left
        holder.binding.bubble.background = ContextCompat.getDrawable(AppContextHolder.get(), bg)

        val model = requireNotNull(item.faqAsk)
        with(holder.binding) {
            linkText.setLinkTextColor(holder.parseColorOrDefault(model.linkColor, "#FF2E87EF"))
            val text = SupportUtil.linkifyText(!item.user.isMySelf(), model.askText, LinkClickListener(this@LinkTextDelegate, holder))
            val maxTextViewWidth = maxWidth - DeviceInfo.dpToPx(20f)  // 减去20dp
            // Measures the whole text as one line. If it exceeds the width left after the 20dp
            // margin, the view is fixed at maxWidth so the text wraps. Both branches set the width
            // because holders are recycled.
            val lastLineWidth = linkText.paint.measureText(text, 0, text.length).toInt()
            if (lastLineWidth > maxTextViewWidth) { // 文本宽度大于最大宽度
                linkText.layoutParams = (linkText.layoutParams as FrameLayout.LayoutParams).apply { width = maxWidth }
            } else { // 文本宽度小于最大宽度, 恢复宽度
                linkText.layoutParams = (linkText.layoutParams as FrameLayout.LayoutParams).apply { width = ViewGroup.LayoutParams.WRAP_CONTENT }
            }
            linkText.text = text
            // Without LinkMovementMethod the link spans are drawn but taps do not reach them.
            linkText.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * 自定义消息Item的ViewHolder
     */
    class LinkTextHolder(group: ViewGroup, cb: (Int, Message2) -> Unit) : BaseMessageHolder(group, cb) {
        lateinit var binding: BinderRegistry
        override fun createItemView(container: ViewGroup): View {
            binding = BinderRegistry.inflate(LayoutInflater.from(container.context), container, false)
            return binding.root
        }
    }
}
