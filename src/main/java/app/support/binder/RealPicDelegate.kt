/*
 * Binds real-picture messages to a card with an image, a title, order, product and reseller lines,
 * and a view button. RealPicHolder builds the card during base construction, checking each child
 * and wrapping them in RealPicBinding. bind runs the shared status logic, then fills the card from
 * item.realPic, which canBind has ensured is non-null. The card takes the base maxWidth rather
 * than wrapping its content.
 */
package app.support.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import bindings.RealPicBinding
import app.chat.Message2
import app.chat.Message2.MessageType
import app.view.setThrottledClick as setOnClick
import image.ImageLoader
import app.recycler.ItemBinder
import app.recycler.SectionViewHolder
import resources.R

/**
 * RealPic消息绑定器
 */
internal class RealPicDelegate(
    private val errorClickCallback: (Int, Message2) -> Unit,
) : ItemBinder<SectionViewHolder<Message2>, Message2>() {

    override fun canBind(item: Any): Boolean = item is Message2 && item.type == MessageType.RealPicType && item.realPic != null

    override fun createViewHolder(parent: ViewGroup): SectionViewHolder<Message2> {
        return RealPicHolder(parent, errorClickCallback)
    }

    override fun bind(holder: SectionViewHolder<Message2>, item: Message2) {
        (holder as RealPicHolder)
        holder.bindStatus(item)
        val model = requireNotNull(item.realPic)
        with(holder.binding) {
            val request = ImageLoader.with(icon.context)
            request.load(model.imageUrl)
            val placeholder = R.drawable.support_im_default_placeholder
            // The same drawable covers both the loading and the failed image.
            request.placeholder(placeholder)
            request.error(placeholder)
            request.into(icon)
            view.text = model.viewBtn
            name.text = model.title

            // 有标签时显示为 "标签 ID"
            order.text = if (model.orderDesc.isBlank()) {
                model.orderId
            } else {
                model.orderDesc + " " + model.orderId
            }
            product.text = if (model.productDesc.isBlank()) model.productId else model.productDesc + " " + model.productId
            reseller.text = if (model.resellerDesc.isBlank()) model.resellerId else model.resellerDesc + " " + model.resellerId
        }
    }

    /**
     * 自定义消息Item的ViewHolder
     */
    class RealPicHolder(group: ViewGroup, cb: (Int, Message2) -> Unit) : BaseMessageHolder(group, cb) {
        lateinit var binding: RealPicBinding
        override fun createItemView(container: ViewGroup): View {
            val layout = LayoutInflater.from(container.context).inflate(R.layout.support_binder_real_pic_layout, container, false)
            // 查找必需的子View，缺失时抛出异常
            fun <T : View> requireView(id: Int): T = ViewBindings.findChildViewById<T>(layout, id)
                ?: throw NullPointerException("Missing required view with ID: " + layout.resources.getResourceName(id))
            val icon = requireView<ImageView>(R.id.support_support_real_pic_icon)
            val name = requireView<TextView>(R.id.support_support_real_pic_name)
            val order = requireView<TextView>(R.id.support_support_real_pic_order_id)
            val product = requireView<TextView>(R.id.support_support_real_pic_product_id)
            val reseller = requireView<TextView>(R.id.support_support_real_pic_reseller_id)
            val view = requireView<TextView>(R.id.support_support_real_pic_view)
            binding = RealPicBinding(
                layout as ConstraintLayout,
                icon,
                name,
                order,
                product,
                reseller,
                view,
            )

            // Attached once per holder here, not on every bind.
            binding.view.setOnClick(InfoClickHandler(this))

            return binding.root
        }

        /**
         * Fixed at 85% of the screen width through the base's lazy maxWidth.
         */
        override fun getItemWidth(): Int = maxWidth
    }
}
