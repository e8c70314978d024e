/*
 * Shows a progress dialog that cannot be dismissed by the user: the layout is inflated through the
 * activity's inflater only when getContentView first reads the lazy binding, and onInit turns off
 * both back-button and outside-touch cancelling.
 */
package app.dialog

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseDialog
import androidx.viewbinding.ViewBindings
import app.resources3.R
import app.ui.binding.CommonDialogProgressBinding

class ProgressDialog(context: Activity) : BaseDialog(context, R.style.ProgressDialogStyle) {

    /**
     * Inflation fails with a NullPointerException if dialog_loading_text is missing, or a
     * ClassCastException if the root is not a LinearLayout.
     */
    val binding: Lazy<CommonDialogProgressBinding> =
        lazy {
            val itemView =
                activity.layoutInflater.inflate(
                    R.layout.common_dialog_progress,
                    null,
                    false,
                )
            val loadingText = ViewBindings.findChildViewById<TextView>(
                itemView,
                R.id.dialog_loading_text
            ) ?: throw NullPointerException("Missing required view with ID: ${itemView.resources.getResourceName(R.id.dialog_loading_text)}")

            CommonDialogProgressBinding(
                itemView as LinearLayout,
                loadingText,
            )
        }

    override fun onInit() {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun getContentView(): View {
        return binding.value.root
    }
}
