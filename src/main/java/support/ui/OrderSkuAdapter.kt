/*
 * List adapter that draws each OrderSku as one row with an icon, a title, a description and a
 * quantity. getView inflates a row only when it is given no recycled view; otherwise it reuses the
 * SkuViewHolder stored in that view's tag, which SkuViewHolder puts on its root when it is built.
 * When codEnabled is set, the title starts with a COD icon drawn through an ImageSpan.
 */
package support.ui

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.core.content.ContextCompat
import app.chat.OrderInfo.OrderSku
import appcontext.AppContextHolder
import app.resources.R.drawable as IconResources
import app.resources.R.layout as LayoutRes
import databinding.LayoutBinding
import image.ImageLoader

class OrderSkuAdapter(private val skuList: List<OrderSku>, codEnabled: Boolean) : BaseAdapter() {
    private val codEnabled: Boolean

    init {
        this.codEnabled = codEnabled
    }

    override fun getCount(): Int {
        return skuList.size
    }

    override fun getItem(position: Int): Any {
        return skuList.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var viewHolder: SkuViewHolder
        if (convertView == null) {
            val view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.support_binder_order_sku_layout, parent, false)
            viewHolder = SkuViewHolder(LayoutBinding.bind(view))
        } else {
            // The tag is a SkuViewHolder because every row this adapter returns is a holder's
            // root, tagged in SkuViewHolder's init.
            viewHolder = convertView.getTag() as SkuViewHolder
        }
        val skuInfo = skuList.get(position)
        val binding: LayoutBinding = viewHolder.binding
        val imageRequest = ImageLoader.with2(binding.supportSupportSkuIcon.getContext())
        imageRequest.load(skuInfo.iconUrl)
        imageRequest.placeholder(IconResources.support_im_default_placeholder)
        imageRequest.fallback(IconResources.support_im_default_placeholder)
        imageRequest.into(binding.supportSupportSkuIcon)

        val builder: SpannableStringBuilder = SpannableStringBuilder()
        if (codEnabled) {
            val drawable: Drawable? = ContextCompat.getDrawable(AppContextHolder.appContext(), IconResources.support_ic_cod)
            if (drawable != null) {
                // The two placeholder characters give the ImageSpan the range 0 to 2, which it
                // replaces with the drawable. The space after them keeps the icon apart from the
                // title.
                builder.append("##")
                // Without bounds the drawable has zero size and the span shows nothing, so the
                // icon's intrinsic size is set here.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight())
                builder.setSpan(ImageSpan(drawable), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.append(" ")
            }
        }
        builder.append(skuInfo.title)
        binding.supportSupportSkuTitle.setText(builder)
        binding.supportSupportSkuDesc.setText(skuInfo.desc)
        // For number 3 this shows x3.
        binding.supportSupportSkuNumber.setText("x" + skuInfo.number)

        return viewHolder.root
    }

    class SkuViewHolder(val binding: LayoutBinding) {
        val root: View

        init {
            root = binding.root
            root.setTag(this)
        }
    }
}
