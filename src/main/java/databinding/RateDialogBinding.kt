/*
 * Binds an already inflated rate dialog, looking up its five children. It throws at the first
 * child that is absent. It has no inflate and does not implement ViewBinding.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import app.resources.R

/** Binding of support_dialog_rate_layout: the like/dislike choice and submit of the rate dialog. */
class RateDialogBinding(
    val root: LinearLayout,
    val supportDialogRateAgreeFl: FrameLayout,
    val supportSupportRateAgreeTv: TextView,
    val supportDialogRateDisagreeFl: FrameLayout,
    val supportDialogRateDisagreeTv: TextView,
    val supportDialogRateSubmit: TextView,
) {
    companion object {
        /** Throws naming the first view the layout lacks. */
        @JvmStatic
        fun bind(view: View): RateDialogBinding {
            // The child type comes from the matching constructor parameter, so a view of the wrong
            // class fails with a cast error there.
            fun <T : View> child(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            // The root cast runs before any child lookup, then children are checked in argument
            // order.
            return RateDialogBinding(
                view as LinearLayout,
                child(R.id.support_dialog_rate_agree_fl),
                child(R.id.support_support_rate_agree_tv),
                child(R.id.support_dialog_rate_disagree_fl),
                child(R.id.support_dialog_rate_disagree_tv),
                child(R.id.support_dialog_rate_submit),
            )
        }
    }
}
