/*
 * ViewBinding that only stores an order row's views; whoever builds it finds the views and passes
 * them in, and type is 0 unless given.
 */
package app.binding

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** The views of layout item_order (one order row of the order picker, with its SKU list). */
class OrderItemBinding(
    private val rootView: ConstraintLayout,
    val bottomLine: View,
    val date: TextView,
    val orderNumber: TextView,
    val orderNumberTitle: TextView,
    val orderStatus: TextView,
    val skuBottomLine: View,
    val skuListView: RecyclerView,
    val totalPrice: TextView,
    val totalPriceTitle: TextView,
    val type: Int = 0,
) : ViewBinding {
    /**
     * Narrowed to ConstraintLayout so callers need no cast.
     */
    override val root: ConstraintLayout get() = rootView
}
