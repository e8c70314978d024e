/*
 * Finds each view of a product row once, so the row can be filled without repeated lookups. bind
 * searches every child by id and builds the binding. If any id is absent, it fails at once with
 * that id's resource name rather than leaving a null field.
 */
package productbinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.resources.R

/** The views of layout item_product (one product row of the product picker). */
class ProductItemBinding(
    private val rootView: ConstraintLayout,
    val productImg: ImageView,
    val productName: TextView,
    val price: TextView,
    val originalPrice: TextView,
    val productId: TextView,
    val verifiedBadge: View,
    val soldOutBadge: View,
    val availableLayout: View,
    val countdownLayout: View,
    val hoursText: TextView,
    val minutesText: TextView,
    val secondsText: TextView,
) : ViewBinding {
    override val root: ConstraintLayout get() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): ProductItemBinding {
            // The expected view type is inferred from the constructor parameter that each call
            // fills.
            fun <T : View> find(id: Int): T = ViewBindings.findChildViewById(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            // Arguments are positional: product_title fills productName, and hour, minute and
            // second fill hoursText, minutesText and secondsText. The root itself must be a
            // ConstraintLayout.
            return ProductItemBinding(
                view as ConstraintLayout, find(R.id.product_img), find(R.id.product_title), find(R.id.price),
                find(R.id.original_price), find(R.id.product_id), find(R.id.verified_badge), find(R.id.sold_out_badge),
                find(R.id.available_layout), find(R.id.countdown_layout), find(R.id.hour),
                find(R.id.minute), find(R.id.second)
            )
        }
    }
}
