/*
 * Shows hint messages in a recycler list. canBind accepts only a Message2 of HintType that carries
 * a hint. createViewHolder inflates the hint layout and wraps its root in a binding, and bind
 * writes the hint's value into that text. bind relies on canBind having passed first.
 */
package app.support.binder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.chat.Message2
import app.chat.Message2.MessageType
import app.databinding.SupportBinderHintLayoutBinding
import app.recycler.ItemBinder
import app.recycler.SectionViewHolder
import app.resources.R.layout as LayoutRes
import java.util.Objects

class HintBinder : ItemBinder<SectionViewHolder<*>, Any>() {
    override fun bind(holder: SectionViewHolder<*>, item: Any) {
        // A wrong holder or item type throws ClassCastException here, and a missing hint makes
        // requireNotNull throw IllegalArgumentException.
        holder as HintViewHolder
        item as Message2
        val hint = requireNotNull(item.hint)
        holder.binding.hintText.text = hint.value
    }

    override fun canBind(item: Any): Boolean {
        return item is Message2 &&
                item.type == MessageType.HintType &&
                item.hint != null
    }

    override fun createViewHolder(parent: ViewGroup): SectionViewHolder<*> {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutRes.support_binder_hint_layout, parent, false)
        // If the inflated view is null, this throws NullPointerException with the message
        // "rootView".
        Objects.requireNonNull(view, "rootView")
        // The layout's root is the hint text itself
        val textView = view as TextView
        // The same TextView fills both binding slots, so the root and hintText are one instance.
        val binding = SupportBinderHintLayoutBinding(textView, textView)
        return HintViewHolder(binding)
    }

    class HintViewHolder(val binding: SupportBinderHintLayoutBinding) :
        SectionViewHolder<Message2>(binding.root)
}
