package app.databinding

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** Binding of support_binder_product_layout: a product card with copy and view buttons. */
class ProductBinding(
    val root: ConstraintLayout,
    val supportSupportProductCopy: TextView,
    val supportSupportProductIcon: ImageView,
    val supportSupportProductId: TextView,
    val supportSupportProductName: TextView,
    val supportSupportProductPrice: TextView,
    val supportSupportProductView: TextView,
)
