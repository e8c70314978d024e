package databinding

import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.viewbinding.ViewBinding

/** Binding of layout support_dialog_choose_support_type (built by SupportTypeDialog). */
class ChooseSupportTypeBinding(
    override val root: RelativeLayout,
    val close: LinearLayout,
    val order: LinearLayout,
    val other: LinearLayout,
    val product: LinearLayout,
) : ViewBinding
