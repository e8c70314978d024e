/*
 * A dialog for picking a support type. It inflates its layout into a view binding, checking that
 * each required child exists, and wires the four rows to SupportTypeClickListener with indices 0
 * to 3. createContentView registers an observer that stores the latest reseller info in
 * selectedItem. The order, product and ticket handlers hold this dialog and read selectedItem, and
 * the ticket handler also reads category and subject.
 */
package support

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.viewbinding.ViewBindings
import databinding.ChooseSupportTypeBinding
import app.base.BaseDialog
import app.resources3.RoundedColorDrawable
import listener.DialogDismissListener
import app.support.SupportUtil
import supportres.R

class SupportTypeDialog constructor(
    activity: Activity,
    val category:String,val subject:String,val urgent:Boolean
) : BaseDialog(activity, baseres.R.style.DefaultDialogTheme){
    companion object{

        /**
         * Base index for the row listeners; bindListeners adds 0 to 3 to it.
         */
        const val DEFAULT_INDEX = 0
    }

    /**
     * Stays null until the observer in createContentView delivers a value; the handlers then
     * navigate instead of showing a tip, and the ticket handler reports -1 orders.
     */
    var selectedItem: SupportUtil.ResellersInfoForSupport? = null

    /**
     * Built on first access. Each required child is looked up in turn, and the binding is returned
     * only when all four are found.
     */
    val binding : ChooseSupportTypeBinding by lazy{
        val view = activity.layoutInflater.inflate(R.layout.support_dialog_choose_support_type, null, false)
        var id = R.id.close
        val close = ViewBindings.findChildViewById<LinearLayout>(view, id)
        if (close != null) {
            id = R.id.order
            val order = ViewBindings.findChildViewById<LinearLayout>(view, id)
            if (order != null) {
                id = R.id.other
                val other = ViewBindings.findChildViewById<LinearLayout>(view, id)
                if (other != null) {
                    id = R.id.product
                    val product = ViewBindings.findChildViewById<LinearLayout>(view, id)
                    if (product != null) {
                        // The root view is cast to RelativeLayout; any other root type fails here
                        // with ClassCastException.
                        return@lazy ChooseSupportTypeBinding(view as RelativeLayout, close, order, other, product)
                    }
                }
            }
        }
        // id is the first view that the layout lacks
        throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))
    }

    /**
     * Row indices: close 0, product 1, order 2, other 3.
     */
    override fun bindListeners() {
        binding.close.setOnClickListener(SupportTypeClickListener(this,DEFAULT_INDEX))
        binding.product.setOnClickListener(SupportTypeClickListener(this,DEFAULT_INDEX + 1))
        binding.order.setOnClickListener(SupportTypeClickListener(this,DEFAULT_INDEX + 2))
        binding.other.setOnClickListener(SupportTypeClickListener(this,DEFAULT_INDEX + 3))
    }


    override fun createContentView(): View {
        widthRatio = 0.78f
        setCanceledOnTouchOutside(false)
        setOnDismissListener(DialogDismissListener(this))
        // Keep the reseller info that the click handlers check
        SupportUtil.observeTicketEvents { selectedItem = it }
        // Accessing root forces the lazy binding, so a missing view throws while the content view
        // is being created.
        val root = binding.root
        root.background = RoundedColorDrawable(-1, 6f)
        return root
    }


}
