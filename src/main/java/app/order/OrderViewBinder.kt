/*
 * Binds one order row: it looks up the child views, wraps them in an OrderItemBinding, and fills
 * in the date, status, SKU list, order number and total price. The status text depends on the
 * payment type, the order status and the tab's OrderStatus. The nested SKU RecyclerView gets its
 * adapter once, and later binds reuse it. formatDate turns second-based timestamps into a today
 * label, a day/month label or a day/month/year label.
 */
package app.order

import android.annotation.SuppressLint
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BoxAdapter
import app.adapter.ItemBinder
import app.adapter.ItemViewHolder
import app.binding.OrderItemBinding
import appcontext.AppContextHolder
import app.resources.R.layout as LayoutRes
import app.resources.ResourceIds
import app.resources.R.string as StringRes
import androidx.viewbinding.ViewBindings as ViewBindingUtils
import com.fenreto.feature.support.binder.box.order.NonScrollingLayoutManager as OrderSkuLayoutManager
import com.fenreto.feature.support.network.response.OrderData
import com.fenreto.feature.support.network.response.OrderSkuData
import com.fenreto.feature.support.network.response.OrderStatus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("SimpleDateFormat")
class OrderViewBinder(val status: OrderStatus) : ItemBinder<OrderData>() {
    override fun bindItem(holder: ItemViewHolder, item: OrderData, position: Int) {
        super.bindItem(holder, item, position)
        val helper = holder.view

        // Each required child is looked up by ID. A missing one throws a NullPointerException
        // naming the resource, built by missingView.
        val bottomLine = ViewBindingUtils.findChildViewById(helper, ResourceIds.bottom_line) as View?
            ?: throw missingView(helper, ResourceIds.bottom_line)
        val date = ViewBindingUtils.findChildViewById(helper, ResourceIds.date) as TextView?
            ?: throw missingView(helper, ResourceIds.date)
        val orderNumber = ViewBindingUtils.findChildViewById(helper, ResourceIds.order_number) as TextView?
            ?: throw missingView(helper, ResourceIds.order_number)
        val orderNumberTitle = ViewBindingUtils.findChildViewById(helper, ResourceIds.order_number_title) as TextView?
            ?: throw missingView(helper, ResourceIds.order_number_title)
        val orderStatus = ViewBindingUtils.findChildViewById(helper, ResourceIds.order_status) as TextView?
            ?: throw missingView(helper, ResourceIds.order_status)
        val skuBottomLine = ViewBindingUtils.findChildViewById(helper, ResourceIds.sku_bottom_line) as View?
            ?: throw missingView(helper, ResourceIds.sku_bottom_line)
        val skuListView = ViewBindingUtils.findChildViewById(helper, ResourceIds.sku_list_view) as RecyclerView?
            ?: throw missingView(helper, ResourceIds.sku_list_view)
        val totalPrice = ViewBindingUtils.findChildViewById(helper, ResourceIds.total_price) as TextView?
            ?: throw missingView(helper, ResourceIds.total_price)
        val totalPriceTitle = ViewBindingUtils.findChildViewById(helper, ResourceIds.total_price_title) as TextView?
            ?: throw missingView(helper, ResourceIds.total_price_title)

        val binding = OrderItemBinding(
            helper as ConstraintLayout,
            bottomLine,
            date,
            orderNumber,
            orderNumberTitle,
            orderStatus,
            skuBottomLine,
            skuListView,
            totalPrice,
            totalPriceTitle
        )

        val data = item
        // createdTime is in seconds. A null value becomes 0, which formatDate renders as an empty
        // string.
        date.text = formatDate(data.createdTime ?: 0L)

        // Payment type 2 with status 1 shows an automatic-cancellation notice ending with the
        // payment expiry date. All other orders use the branches below.
        val statusText = if (data.userPaymentType == 2L
            && data.status == 1L
        ) {
            StringBuilder().apply {
                append("Akan dibatalkan otomatis pada ")
                append(formatDate(data.orderPayment?.expiredTime ?: 0L))
                append(" ")
            }.toString()
        } else {
            // On the tab whose status value is 5, sub-statuses 403, 405 and 506 show the fixed
            // "Dikembalikan" label instead of the server's description.
            if (status.value == 5L) {
                when (data.subStatus) {
                    403L,
                    405L,
                    506L -> "Dikembalikan"
                    else -> data.statusDescription
                }
            } else {
                data.statusDescription
            }
        }
        orderStatus.text = statusText

        val adapter: BoxAdapter<OrderSkuData>
        val skuList: List<OrderSkuData>
        // A recycled row already has an adapter, so it is created and registered only on the first
        // bind of this view.
        if (skuListView.adapter == null) {
            adapter = BoxAdapter<OrderSkuData>()
            adapter.register(OrderSkuData::class.java, OrderSkuItemBinder(status))
            adapter.loadMoreEnabled = false
            skuListView.layoutManager = OrderSkuLayoutManager(context)
            skuListView.adapter = adapter
        } else {
            adapter = skuListView.adapter as BoxAdapter<OrderSkuData>
        }

        // Gives each SKU a reference to its parent order before the list reaches the SKU binder.
        data.orderSku?.forEach { it.tagUiData = data }
        skuList = data.orderSku ?: emptyList()

        // Replaces the whole list and refreshes everything, so a reused row shows none of the
        // previous order's SKUs.
        adapter.items.clear()
        adapter.items.addAll(skuList)
        adapter.notifyDataSetChanged()
        // A new listener per bind, so SKU clicks reach this row's root view and not that of an
        // earlier order bound to the same holder.
        adapter.itemClickListener = OrderSkuClickListener(binding)

        (binding.orderNumber as TextView).text = data.combinedKey

        // Dots are removed so toLong can parse the value. Then grouping commas are swapped for
        // dots, so "1500000" becomes "1,500,000" and then "Rp1.500.000". If parsing fails, the
        // text without dots is shown as it is.
        var priceText = data.totalPrice?.toString() ?: 0.toString()
        val formatted = priceText.replace(".", "")
        try {
            priceText = String.format(Locale.US, "%,d", formatted.toLong())
        } catch (e: Throwable) {
        }
        (binding.totalPrice as TextView).text = "Rp" + priceText.replace(",", ".")
    }

    override fun getLayoutId(): Int = LayoutRes.item_order

    @SuppressLint("SimpleDateFormat")
    fun formatDate(time: Long): String {
        // Values are seconds since the epoch. Zero or negative values give an empty string.
        if (time <= 0) return ""
        val timeMillis = time * 1000L
        if (DateUtils.isToday(timeMillis)) {
            return AppContextHolder.getAppContext().getString(StringRes.order_time_today)
        }

        // SimpleDateFormat uses the device's default time zone, so the month and year are local
        // ones.
        val date = Date(timeMillis)
        val month = SimpleDateFormat("MM").format(date)
        val context = AppContextHolder.getAppContext()
        val monthLabel = when (month) {
            "01" -> context.getString(StringRes.order_time_january)
            "02" -> context.getString(StringRes.order_time_february)
            "03" -> context.getString(StringRes.order_time_march)
            "04" -> context.getString(StringRes.order_time_april)
            "05" -> context.getString(StringRes.order_time_may)
            "06" -> context.getString(StringRes.order_time_june)
            "07" -> context.getString(StringRes.order_time_july)
            "08" -> context.getString(StringRes.order_time_august)
            "09" -> context.getString(StringRes.order_time_september)
            "10" -> context.getString(StringRes.order_time_October)
            "11" -> context.getString(StringRes.order_time_november)
            "12" -> context.getString(StringRes.order_time_december)
            else -> ""
        }

        val year1 = SimpleDateFormat("yyyy").format(date)
        val year2 = SimpleDateFormat("yyyy").format(Date())
        // A date in the current year drops the year, for example "05/<month label>". Other years
        // give "05/<month label>/yyyy".
        return if (year1 == year2) {
            "${SimpleDateFormat("dd").format(date)}/$monthLabel"
        } else {
            "${SimpleDateFormat("dd").format(date)}/$monthLabel/${SimpleDateFormat("yyyy").format(date)}"
        }
    }

    /**
     * Returns the exception instead of throwing it, so callers can write it after an elvis throw.
     */
    private fun missingView(root: View, id: Int): NullPointerException {
        val resourceName = root.resources.getResourceName(id)
        return NullPointerException("Missing required view with ID: $resourceName")
    }
}
