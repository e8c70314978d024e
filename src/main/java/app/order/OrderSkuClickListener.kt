/*
 * Item-click callback for SKU rows that calls performClick on the order card's root
 * ConstraintLayout, so a tap on a SKU acts as a tap on the whole order.
 */
package app.order

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.OrderItemBinding
import app.listener.ItemClickCallback
import com.fenreto.feature.support.network.response.OrderSkuData

class OrderSkuClickListener(val holder: OrderItemBinding) : ItemClickCallback<Any?> {
    override fun onItemClick(view: View?, position: Int, item: Any?) {
        val skuData = item as OrderSkuData?
        when (holder.type) {
            2 -> holder.root as ConstraintLayout
            else -> holder.root as ConstraintLayout
        }.performClick()
    }
}
