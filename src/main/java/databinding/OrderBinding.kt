package databinding

import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenreto.feature.common.WrapListView

/** Binding of support_binder_order_layout: an order card with its items, prices and buttons. */
class OrderBinding(
    val root: ConstraintLayout,
    val supportSupportOrderCopy: TextView,
    val dateView: TextView,
    val orderIdView: TextView,
    val orderList: WrapListView,
    val netPriceView: TextView,
    val priceView: TextView,
    val priceLayout: LinearLayoutCompat,
    val sellPriceView: TextView,
    val supportSupportOrderView: TextView,
)
