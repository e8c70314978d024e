/*
 * Shows logistics messages as a keyword list above a linkified text. canBind admits only a
 * Message2 of LogisticsType that has logistics data. createViewHolder builds a LogisticsViewHolder
 * and hands it the error callback. bind sets the status through bindStatus and then fills the list
 * and the text. Link taps in both views go to myLinkUrlClickCallback with the holder's adapter
 * position, the URL and the tapped view.
 */
package app.support.binder

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBindings
import app.chat.Message2
import app.chat.Message2.MessageType
import app.databinding.BinderRegistry
import app.solraren.DeviceInfo
import app.recycler.ItemBinder
import app.recycler.SectionViewHolder
import app.resources.R.layout as LayoutRes
import app.resources.ResourceIds
import app.support.SupportUtil
import com.fenreto.feature.common.WrapListView
import com.fenreto.feature.support.view.SupportLinkTextView
import support.ui.LogisticsAdapter

class LogisticsBinder(
    val myLinkUrlClickCallback: (Int, String, View) -> Unit,
    val myErrorClickCallback: (Int, Message2) -> Unit
) : ItemBinder<SectionViewHolder<*>, Any>() {

    override fun bind(holder: SectionViewHolder<*>, item: Any) {
        holder as LogisticsViewHolder
        item as Message2
        holder.bindStatus(item)
        val logistics = requireNotNull(item.logistics)
        // With no keywords, the list is hidden and its adapter is left as it was, so a recycled
        // holder keeps a stale adapter that cannot be seen.
        holder.myBinding.list.visibility =
                if (logistics.keywords.isEmpty()) View.GONE
        else {
            holder.myBinding.list.adapter = LogisticsAdapter(logistics.keywords) { url, view ->
                myLinkUrlClickCallback.invoke(holder.adapterPosition, url, view)
            }
            View.VISIBLE
        }
        // The click lambdas read holder.adapterPosition only when a link is tapped, not at bind
        // time, so they use the holder's position at that moment.
        holder.myBinding.text.text = SupportUtil.linkifyText(true, logistics.icon) { url, view ->
            myLinkUrlClickCallback.invoke(holder.adapterPosition, url, view)
        }
        // Without LinkMovementMethod, the clickable spans in the text would not respond to taps.
        holder.myBinding.text.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun canBind(item: Any): Boolean {
        return item is Message2 &&
                item.type == MessageType.LogisticsType &&
                item.logistics != null
    }

    override fun createViewHolder(parent: ViewGroup): SectionViewHolder<*> {
        return LogisticsViewHolder(parent, myErrorClickCallback)
    }

    class LogisticsViewHolder(
            parent: ViewGroup,
            errorClickCallback: (Int, Message2) -> Unit
    ) : BaseMessageHolder(parent, errorClickCallback) {
        /**
         * Assigned in createItemView; reading it before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var myBinding: BinderRegistry

        override fun getItemWidth(): Int {
            // Three quarters of the screen width, truncated; for example, a 1080 px screen gives
            // 810.
            return (DeviceInfo.getScreenWidth() * 0.75f).toInt()
        }

        override fun createItemView(container: ViewGroup): View {
            val v = LayoutInflater.from(container.context)
                .inflate(LayoutRes.support_binder_logistics_layout, container, false)
            // id is reused so the error below names the view that was missing: if the list is
            // absent, id stays the list ID; if the text is absent, it becomes the text ID.
            var id = ResourceIds.support_support_logistics_list
            val list = ViewBindings.findChildViewById<WrapListView>(v, id)
            if (list != null) {
                id = ResourceIds.support_support_logistics_text
                val text = ViewBindings.findChildViewById<SupportLinkTextView>(v, id)
                if (text != null) {
                    // The root must be a LinearLayout, or this cast throws ClassCastException.
                    myBinding = BinderRegistry(v as LinearLayout, list, text)
                    return myBinding.root
                }
            }
            // This point is reached only when one of the two child views could not be found.
            val resourceName = v.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
    }
}
