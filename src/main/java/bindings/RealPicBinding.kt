package bindings

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** Binding of support_binder_real_pic_layout: the real-picture product card. */
class RealPicBinding(
    val root: ConstraintLayout,
    val icon: ImageView,
    val name: TextView,
    val order: TextView,
    val product: TextView,
    val reseller: TextView,
    val view: TextView,
)
