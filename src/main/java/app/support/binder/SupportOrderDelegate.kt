/*
 * Renders order messages as cards. canBind picks out order messages, and OrderViewHolder inflates
 * the card layout, builds an OrderBinding from the child views it looks up, and wires the view and
 * copy buttons. bind then fills in the SKU list and the price, order-number and date lines, each
 * built by buildLabel as a label prefix followed by a scaled value. A tap on either button goes
 * through Ticket to myCardBtnClickCallback with AlternateState.
 */
package app.support.binder

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import appcontext.AppContextHolder as NipAppContext
import app.chat.Message2
import com.fenreto.feature.common.WrapListView
import databinding.OrderBinding
import app.view.setThrottledClick as setDebouncedClickListener
import app.recycler.ItemBinder
import app.recycler.SectionViewHolder
import app.resources.R.color as ColorRes
import app.resources.R.layout as LayoutRes
import app.resources.ResourceIds
import app.resources.R.string as StringRes
import app.support.SupportUtil
import support.ui.OrderSkuAdapter
import support.ui.SupportState

class SupportOrderDelegate(
    private val myErrorClickCallback: (Int, Message2) -> Unit,
    private val myCardBtnClickCallback: (Message2, SupportState) -> Unit
) :
    ItemBinder<SectionViewHolder<*>, Message2>() {
    /**
     * Requiring order to be non-null is what lets the requireNotNull in bind pass for every item
     * this accepts.
     */
    override fun canBind(item: Any?): Boolean {
        return item is Message2 && item.type == Message2.MessageType.OrderType && item.order != null
    }

    override fun createViewHolder(parent: ViewGroup): SectionViewHolder<*> {
        return OrderViewHolder(parent, myErrorClickCallback, myCardBtnClickCallback)
    }

    override fun bind(holder: SectionViewHolder<*>, item: Message2) {
        val orderHolder = holder as OrderViewHolder
        orderHolder.bindStatus(item)
        val order = requireNotNull(item.order)
        val hasPriceCode = order.priceCode != null
        // A new adapter is built on every bind. hasPriceCode decides both whether the adapter
        // receives the price flag and whether the net and sell price lines are shown.
        val adapter = OrderSkuAdapter(order.skuList, hasPriceCode)
        orderHolder.myBinding.orderList.adapter = adapter
        // The net price is the only label built with isTitle true, so its prefix keeps the default
        // text colour while every other prefix is grey. Both branches set visibility because a
        // recycled holder may still show the state from an earlier order.
        if (hasPriceCode) {
            val priceCode = requireNotNull(order.priceCode)
            orderHolder.myBinding.netPriceView.text = buildLabel(
                StringRes.support_support_price_net,
                true,
                "Rp" + priceCode.netPrice
            )
            orderHolder.myBinding.sellPriceView.text = buildLabel(
                StringRes.support_support_price_sell,
                false,
                "Rp" + priceCode.sellPrice
            )
            orderHolder.myBinding.netPriceView.visibility = View.VISIBLE
            orderHolder.myBinding.sellPriceView.visibility = View.VISIBLE
        } else {
            orderHolder.myBinding.netPriceView.visibility = View.GONE
            orderHolder.myBinding.sellPriceView.visibility = View.GONE
        }
        // The value's string form is placed straight after "Rp" with no separator.
        orderHolder.myBinding.priceView.text = buildLabel(
            StringRes.support_support_price_total,
            false,
            "Rp" + order.totalPrice
        )
        // The order number and date pass a textSize of 12, so their values scale by 12/12 = 1.0.
        // Labels that use the default of 13 scale by about 1.083.
        orderHolder.myBinding.orderIdView.text = buildLabel(
            StringRes.support_support_order_number,
            false,
            order.orderId,
            12f
        )
        orderHolder.myBinding.dateView.text = buildLabel(
            StringRes.support_support_create_time,
            false,
            SupportUtil.formatTimestamp(order.orderDate),
            12f
        )
    }

    class OrderViewHolder(
        parent: ViewGroup,
        errorClickCallback: (Int, Message2) -> Unit,
        val myCardBtnClickCallback: (Message2, SupportState) -> Unit
    ) : BaseMessageHolder(parent, errorClickCallback) {
        lateinit var myBinding: OrderBinding
        /**
         * Inflates the layout without attaching it to the container and builds OrderBinding by
         * hand. A single Ticket listener is attached to both buttons.
         */
        override fun createItemView(container: ViewGroup): View {
            val view = LayoutInflater.from(container.context)
                .inflate(
                    LayoutRes.support_binder_order_layout,
                    container,
                    false
                )

            // Looks up a required child view and fails with its resource name when it is missing
            fun <T : View> requireChildView(root: View, id: Int): T =
                ViewBindings.findChildViewById<T>(root, id)
                    ?: throw NullPointerException(
                        "Missing required view with ID: " + root.resources.getResourceName(id)
                    )

            // Each ID is looked up once per inflated card.
            val copyButtonID =
                ResourceIds.support_support_order_copy
            val dateViewID =
                ResourceIds.support_support_order_date
            val orderIdViewID =
                ResourceIds.support_support_order_id
            val listViewID =
                ResourceIds.support_support_order_list
            val netPriceViewID =
                ResourceIds.support_support_order_net_price
            val priceViewID =
                ResourceIds.support_support_order_price
            val priceLayoutID =
                ResourceIds.support_support_order_price_ll
            val sellPriceViewID =
                ResourceIds.support_support_order_sell_price
            val viewOrderID =
                ResourceIds.support_support_order_view
            // The arguments must follow the order of OrderBinding's constructor parameters. Any
            // child that is missing makes requireChildView throw an error that names the resource.
            myBinding = OrderBinding(
                view as ConstraintLayout,
                requireChildView<TextView>(view, copyButtonID),
                requireChildView<TextView>(view, dateViewID),
                requireChildView<TextView>(view, orderIdViewID),
                requireChildView<WrapListView>(view, listViewID),
                requireChildView<TextView>(view, netPriceViewID),
                requireChildView<TextView>(view, priceViewID),
                requireChildView<LinearLayoutCompat>(view, priceLayoutID),
                requireChildView<TextView>(view, sellPriceViewID),
                requireChildView<TextView>(view, viewOrderID)
            )
            // Both buttons share this one listener, and it never checks which view was tapped, so
            // copy and view report the same AlternateState.
            val clickListener = Ticket(this)
            myBinding.supportSupportOrderView.setDebouncedClickListener(clickListener)
            myBinding.supportSupportOrderCopy.setDebouncedClickListener(clickListener)
            return myBinding.root
        }

        override fun getItemWidth(): Int = maxWidth
    }

    // Reports a tap on the order card to the card button callback
    private class Ticket(private val holder: OrderViewHolder) : (View) -> Unit {

        override fun invoke(view: View) {
            // holder.item is read at tap time, so after the holder is recycled the callback
            // receives whichever message is bound at that moment.
            holder.myCardBtnClickCallback(holder.item, SupportState.AlternateState)
        }
    }

    /**
     * Builds "label: value" with the label and ": " in grey unless isTitle is true, and the value
     * scaled by textSize / 12. For example, "Total" plus ": " gives end 7; the value "Rp100" then
     * covers 7 to 12 with a scale of 13/12.
     */
    private fun buildLabel(
        startResId: Int,
        isTitle: Boolean = false,
        value: String,
        textSize: Float = 13f
    ): Spannable {
        val builder = SpannableStringBuilder()
        builder.append(NipAppContext.getAppContext().getString(startResId))
            .append(": ")
        val end = builder.length
        // The grey span covers the label and the ": " suffix, from 0 to end.
        if (!isTitle) {
            builder.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        NipAppContext.getAppContext(),
                        ColorRes.support_grey_99
                    )
                ),
                0,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        // valEnd is computed before the append, and it equals the builder's length once value has
        // been appended.
        val valEnd = end + value.length
        builder.append(value)
        builder.setSpan(
            RelativeSizeSpan(textSize / 12),
            end,
            valEnd,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return builder
    }
}
