/*
 * Shows a save-image dialog whose content view is inflated on first use and returned to BaseDialog
 * from getRootView.
 */
package dialog

import android.app.Activity
import android.view.View
import android.widget.LinearLayout

import app.ids.LayoutIds

import databinding.SaveImageBinding

import puzzle.R.style as DialogThemes

import app.base.BaseDialog

class SaveImageDialog(activity: Activity) : BaseDialog(activity, DialogThemes.DefaultDialogTheme) {

    // Inflated with the host activity's inflater, not the dialog's.
    private val binding by lazy {
        SaveImageBinding(
            this.activity.layoutInflater.inflate(LayoutIds.puzzle_dialog_save_image, null, false) as LinearLayout
        )
    }

    override fun getRootView(): View = binding.root

    override fun initDialog() {
        // Neither the back key nor a tap outside dismisses the dialog, so it can only be closed
        // from code.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

}
