/*
 * Holds only the dialog's root LinearLayout, exposed as root for ViewBinding.
 */
package databinding

import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding

/** The views of layout puzzle_dialog_save_image (the puzzle's saving dialog). */
class SaveImageBinding(private val rootView: LinearLayout) : ViewBinding {
    override val root: LinearLayout get() = rootView
}
