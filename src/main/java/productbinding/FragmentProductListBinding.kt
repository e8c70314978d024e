/*
 * Holds the product list screen's root layout and the binding of its included list; root returns
 * the ConstraintLayout given as rootView.
 */
package productbinding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import app.ui.binding.IncludeListBinding

/** The views of layout fragment_product_list: the shared list (include_list). */
class FragmentProductListBinding(
    private val rootView: ConstraintLayout,
    val list: IncludeListBinding,
) : ViewBinding {
    override val root: ConstraintLayout get() = rootView
}
