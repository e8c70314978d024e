/*
 * Binds one order SKU row by filling the product image, title, status label, property list, price
 * and quantity views of the item_order_sku layout from an OrderSkuData. bindItem looks up every
 * child view first, so a layout missing any of them throws before anything is filled. It then sets
 * each view in turn. The status label goes through viewStatusByOrderStatus, which combines the
 * OrderStatus given at construction with the item's sub-status code.
 */
package app.order

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import app.adapter.ItemBinder
import app.adapter.ItemViewHolder
import appcontext.AppContextHolder
import app.resources.R.drawable as IconResources
import app.resources.R.layout as LayoutRes
import app.resources.ResourceIds
import com.fenreto.feature.common.view.BacaCircleImageView
import com.fenreto.feature.support.network.response.OrderSkuData
import com.fenreto.feature.support.network.response.OrderStatus
import image.ImageLoader
import java.util.Locale

internal class OrderSkuItemBinder(private val status: OrderStatus) : ItemBinder<OrderSkuData>() {

    override fun getLayoutId() = LayoutRes.item_order_sku

    override fun bindItem(helper: ItemViewHolder, item: OrderSkuData, position: Int) {
        super.bindItem(helper, item, position)

        val rootView = helper.itemView

        // Looks up a required child view and fails the same way a view binding does when it is missing
        fun <T : View> requireView(id: Int): T =
            ViewBindings.findChildViewById<T>(rootView, id)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))

        // The guideline is only looked up and never used, so a layout without it fails here like a
        // missing view.
        requireView<Guideline>(ResourceIds.gl_67)
        val productImg = requireView<BacaCircleImageView>(ResourceIds.product_img)
        val productNumber = requireView<TextView>(ResourceIds.product_number)
        val productTitle = requireView<TextView>(ResourceIds.product_title)
        val skuPrice = requireView<TextView>(ResourceIds.sku_price)
        val skuProperties = requireView<TextView>(ResourceIds.sku_properties)
        val skuStatus = requireView<TextView>(ResourceIds.sku_status)

        // image
        ImageLoader.with(AppContextHolder.get()).run {
            enableCrossFade()
            load(item.imageUrl.orEmpty())
            into(productImg)
        }

        // title
        item.productTitle.let { title ->
            if (item.tagUiData
                    ?.userPaymentType == 3L
            ) {
                // When userPaymentType is 3, the leading '#' is a one-character slot that the
                // ImageSpan draws as the order_cod icon; title "Tas" becomes "# Tas" with index 0
                // covered.
                val spannableString = SpannableString("# $title")
                // If the drawable or span fails, the error is swallowed and the plain "# title"
                // text still shows.
                runCatching {
                    ContextCompat.getDrawable(AppContextHolder.get(),
                                              IconResources.order_cod)
                        ?.let { drawable ->
                            drawable.setBounds(0, 0, drawable.intrinsicWidth,
                                               drawable.intrinsicHeight)
                            // Bounds were set to the intrinsic size first because ImageSpan draws
                            // the drawable at its bounds.
                            ImageSpan(drawable).let {
                                spannableString.setSpan(it, 0, 1,
                                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            }
                        }
                }
                productTitle.text = spannableString
            } else {
                productTitle.text = title
            }
        }

        // status
        viewStatusByOrderStatus(skuStatus, item)

        // property
        item.skuProperties?.run {
            // Joins the values with commas and no spaces, so Merah and XL give "Merah,XL"; a null
            // or empty list leaves the text empty.
            var index = 0
            buildString {
                this@run.forEach {
                    val value: String = if (index == 0) {
                        it.value.toString()
                    } else {
                        ",${it.value}"
                    }
                    append(value)
                    index++
                }
            }
        }.orEmpty().let { skuProperties.text = it }

        // price
        item.unitPrice.toString().let { priceStr ->
            runCatching {
                // Dots are stripped, digits grouped with US commas, then commas become dots:
                // "15000" gives "15,000", shown as "Rp15.000". If parsing fails, the raw string
                // keeps only its commas swapped.
                String.format(Locale.US, "%,d", priceStr.replace(".", "").toLong())
            }.getOrDefault(priceStr).replace(",", ".")
        }.let { skuPrice.text = "Rp$it" }

        // amount
        productNumber.text = "x ${item.amount}"
    }

    /**
     * Shows the status description or the refund label, depending on the order tab and the status code.
     */
    private fun viewStatusByOrderStatus(skuStatus: TextView, item: OrderSkuData) {
        // A missing tagUiData gives code 0, which matches no branch, so the label is hidden.
        val statusCode = item.tagUiData?.subStatus ?: 0L
        var needShowStatus = false
        skuStatus.run {
            if ((status.value == 4L || status.value == 0L) && (statusCode in 402L..499L)) {
                needShowStatus = true
                text = item.statusDescription
            } else if (status.value == 5L && (statusCode in 402L..499L || statusCode == 506L) || (status.value != 0L && statusCode == 506L)) {
                // The refund label needs exactly one SKU in the order; otherwise it stays hidden.
                if (item.tagUiData
                        ?.orderSku
                        ?.size == 1
                ) {
                    needShowStatus = true
                    text = "Jumlah refund"
                }
            }
            // Visibility is set on every bind, so a recycled row that showed a label is hidden
            // again.
            visibility = if (needShowStatus) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }
}
