/*
 * Wraps an already inflated order item row by looking up its four children by id. Unlike most
 * bindings here, it has no inflate and does not implement ViewBinding.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import app.resources.ResourceIds

/** Binding of support_binder_order_sku_layout: one item row of an order card. */
class LayoutBinding(
    val root: ConstraintLayout,
    val supportSupportSkuDesc: TextView,
    val supportSupportSkuIcon: ImageView,
    val supportSupportSkuNumber: TextView,
    val supportSupportSkuTitle: TextView,
) {
    companion object {
        /** Throws naming the first child the row lacks. */
        @JvmStatic
        fun bind(view: View): LayoutBinding {
            // findChildViewById searches beneath view, never matching view itself.
            fun <T : View> child(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            // The root cast runs before any lookup, so a wrong root type throws ClassCastException
            // first.
            return LayoutBinding(
                view as ConstraintLayout,
                child(ResourceIds.support_support_sku_desc),
                child(ResourceIds.support_support_sku_icon),
                child(ResourceIds.support_support_sku_number),
                child(ResourceIds.support_support_sku_title),
            )
        }
    }
}
