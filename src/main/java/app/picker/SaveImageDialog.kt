/*
 * Builds a progress dialog that the user can't dismiss. The content view is inflated from the
 * save-image layout the first time binding is read and is wrapped with its progress bar in an
 * ErrorLayoutBinding. configureDialog turns off both ways of cancelling it.
 */
package app.picker

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.viewbinding.ViewBindings
import app.ui.webview.ErrorLayoutBinding
import app.webbridge.LayoutIds
import app.webbridge.ResourceIds
import app.base.BaseDialog
import app.webbridge.R.style as DialogThemes

/**
 * Non-cancelable dialog with a progress bar, shown while saving an image
 */
class SaveImageDialog(activity: Activity) :
    BaseDialog(activity, DialogThemes.DefaultDialogTheme) {
    // ---------------------- Views / Bindings ----------------------
    val binding: ErrorLayoutBinding by lazy {
        // Inflated with no parent, so the layout's root params aren't resolved against a
        // container; lazy makes this run once, and every later read reuses the same view.
        val view = activity.layoutInflater.inflate(LayoutIds.webview_dialog_save_image, null, false)
        val pbProgress = ViewBindings.findChildViewById<ProgressBar>(view, ResourceIds.pb_progress)

        ErrorLayoutBinding(
            view as LinearLayout,
            pbProgress ?: throw NullPointerException(
                "Missing required view with ID: ${
                    view.resources.getResourceName(
                        ResourceIds.pb_progress
                    )
                }"
            )
        )
    }

    override val createContentView: View
        get() = binding.root

    override fun configureDialog() {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
