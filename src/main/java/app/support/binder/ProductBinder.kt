/*
 * Renders product cards in the chat list. The binder accepts product-type Message2 items that
 * carry a product. Its holder inflates the layout, looks up each child, builds a ProductBinding
 * and gives the view and copy buttons one shared SupportProductClickHandler. On bind, the icon
 * loads from productIconUrl with the same placeholder shown while loading and on error. The copy
 * button appears only when copyBtnShow is set, and the id and price texts get their optional
 * description prefixes.
 */
package app.support.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import app.chat.Message2
import app.databinding.ProductBinding
import app.recycler.ItemBinder
import app.recycler.SectionViewHolder
import app.resources.R.drawable as IconResources
import app.resources.R.layout as LayoutRes
import app.resources.ResourceIds
import app.view.setThrottledClick
import image.ImageLoader
import support.ui.SupportState

/**
 * 产品展示 Binder
 */
class ProductBinder(private val myErrorClickCallback: ((position: Int, Message2) -> Unit),
                    private val myCardBtnClickCallback: ((message: Message2, supportState: SupportState) -> Unit)) : ItemBinder<SectionViewHolder<*>, Any>() {

    override fun canBind(item: Any?): Boolean {
        return item is Message2 && item.type == Message2.MessageType.ProductType && item.product != null
    }

    override fun createViewHolder(parent: ViewGroup): SectionViewHolder<*> {
        return ProductViewHolder(parent, myErrorClickCallback, myCardBtnClickCallback)
    }

    override fun bind(holder: SectionViewHolder<*>, item: Any) {
        val productHolder = holder as ProductViewHolder
        val message = item as Message2
        productHolder.bindStatus(message)
        // canBind already requires a product, so this throws IllegalArgumentException only if bind
        // gets an item that canBind would reject.
        val data = requireNotNull(message.product)

        with(productHolder.myBinding) {
            //填充数据
            ImageLoader.with2(supportSupportProductIcon.context).let {
                it.load(data.productIconUrl)
                it.placeholder(IconResources.support_im_default_placeholder)
                it.error(IconResources.support_im_default_placeholder)
                it.into(supportSupportProductIcon)
            }

            //按钮信息
            supportSupportProductCopy.visibility = if (data.copyBtnShow) View.VISIBLE else View.GONE
            supportSupportProductCopy.text = data.copyBtnText

            supportSupportProductView.text = data.viewBtnText

            //信息文字
            supportSupportProductName.text = data.productTitle
            // A blank productIdDesc shows the bare id; otherwise the description and the id are
            // joined by a space, so "ID:" and "123" give "ID: 123".
            supportSupportProductId.text = if (data.productIdDesc.isBlank()) data.productId else data.productIdDesc + " " + data.productId
            supportSupportProductId.requestLayout()
            // The price prefix is joined with no space, so "$" and "9.99" give "$9.99"; a blank
            // prefix shows the bare price.
            supportSupportProductPrice.text = if (data.productPriceDesc.isBlank()) data.productPrice else data.productPriceDesc + data.productPrice
        }
    }

    class ProductViewHolder(group: ViewGroup,
                            errorClickCallback: ((position: Int, Message2) -> Unit),
                            val myCardBtnClickCallback: ((message: Message2, supportState: SupportState) -> Unit)) : BaseMessageHolder(group, errorClickCallback) {
        /**
         * Assigned in createItemView; bind reads it, so the view must be created before the holder
         * is bound.
         */
        lateinit var myBinding: ProductBinding

        override fun getItemWidth(): Int {
            // Uses maxWidth from BaseMessageHolder rather than a fraction of the screen width.
            return maxWidth
        }

        override fun createItemView(container: ViewGroup): View {
            val view = LayoutInflater.from(container.context).inflate(LayoutRes.support_binder_product_layout, container, false)
            // Throws with the resource name when the inflated layout lacks an expected child.
            fun missingView(id: Int): Nothing =
                    throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

            val copy = ViewBindings.findChildViewById<TextView>(view, ResourceIds.support_support_product_copy)
                    ?: missingView(ResourceIds.support_support_product_copy)
            val icon = ViewBindings.findChildViewById<ImageView>(view, ResourceIds.support_support_product_icon)
                    ?: missingView(ResourceIds.support_support_product_icon)
            val id = ViewBindings.findChildViewById<TextView>(view, ResourceIds.support_support_product_id)
                    ?: missingView(ResourceIds.support_support_product_id)
            val name = ViewBindings.findChildViewById<TextView>(view, ResourceIds.support_support_product_name)
                    ?: missingView(ResourceIds.support_support_product_name)
            val price = ViewBindings.findChildViewById<TextView>(view, ResourceIds.support_support_product_price)
                    ?: missingView(ResourceIds.support_support_product_price)
            val viewButton = ViewBindings.findChildViewById<TextView>(view, ResourceIds.support_support_product_view)
                    ?: missingView(ResourceIds.support_support_product_view)
            // The root must be a ConstraintLayout, or this cast throws ClassCastException.
            myBinding = ProductBinding(view as ConstraintLayout, copy, icon, id, name, price, viewButton)

            //构造绑定处理
            val handler = SupportProductClickHandler(this)
            // Both buttons share the one handler built with this holder, and each click goes
            // through the throttled wrapper.
            myBinding.supportSupportProductView.setThrottledClick(handler)
            myBinding.supportSupportProductCopy.setThrottledClick(handler)

            return myBinding.root
        }
    }
}
