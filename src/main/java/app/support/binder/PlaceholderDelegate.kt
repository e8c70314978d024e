/*
 * Binds FAQ empty messages to a row with no real content. The holder supplies a blank 2dp-wide
 * View, so only the status text, spinner and fail icon set by bindStatus show. Passing isLast =
 * true keeps the spinner visible while an own placeholder message is sending.
 */
package app.support.binder

import android.view.View
import android.view.ViewGroup
import app.chat.Message2
import app.chat.Message2.MessageType
import app.solraren.DeviceInfo
import app.recycler.ItemBinder
import app.recycler.SectionViewHolder

/**
 * 占位消息绑定器
 */
internal class PlaceholderDelegate(
    private val errorClickCallback: (Int, Message2) -> Unit,
) : ItemBinder<SectionViewHolder<Message2>, Message2>() {

    /**
     * Requires faqEmpty to be set as well as the type.
     */
    override fun canBind(item: Any): Boolean = item is Message2 && item.type == MessageType.FaqEmptyType && item.faqEmpty != null

    override fun createViewHolder(parent: ViewGroup): SectionViewHolder<Message2> {
        return PlaceholderHolder(parent, errorClickCallback)
    }

    override fun bind(holder: SectionViewHolder<Message2>, item: Message2) {
        (holder     as PlaceholderHolder)
        holder.bindStatus(item, isLast = true)
    }

    /**
     * 自定义消息Item的ViewHolder
     */
    class PlaceholderHolder(group: ViewGroup, cb: (Int, Message2) -> Unit) : BaseMessageHolder(group, cb) {
        override fun createItemView(container: ViewGroup): View = View(container.context)
        override fun getItemWidth(): Int = DeviceInfo.dpToPx(2f)
    }
}
