/*
 * A progress dialog that cannot be cancelled. Its content view is inflated from a layout and bound
 * by hand the first time binding is read; createView is what triggers that read.
 */
package ui.dialog

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import app.resources3.ResourceLayouts
import app.resources3.ViewIds
import app.ui.binding.ProgressBinding
import app.base.BaseDialog
import app.resources3.R.style as DialogThemes
import androidx.viewbinding.ViewBindings as ViewLookup

class SaveProgressDialog(activity: Activity) : BaseDialog(activity, DialogThemes.DefaultDialogTheme) {
    val binding by lazy {
        val inflater = activity.layoutInflater
        // The null parent means the root's own layout params are not applied from a container at
        // inflation time.
        val rootView = inflater.inflate(ResourceLayouts.common_dialog_save_progress, null, false)
        val progressBarId = ViewIds.pb_progress
        // If the layout lacks pb_progress, this throws a NullPointerException naming the missing
        // id's resource name; a root that is not a LinearLayout fails at the cast below.
        val progressBar = ViewLookup.findChildViewById<View>(rootView, progressBarId) as ProgressBar?
            ?: throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(progressBarId)
            )
        val viewBinding = ProgressBinding(rootView as LinearLayout, progressBar)
        viewBinding
    }

    override fun configureDialog() {
        // Both calls together block the back key and taps outside from dismissing the dialog, so
        // it has to be closed from code.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun createView(): View = binding.root
}
