/*
 * Holds the views of the share-select dialog, with root typed as ConstraintLayout so callers need
 * no cast.
 */
package bindings

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBinding

/** The views of layout webview_share_select_dialog (picture or video), built by ShareSelectDialog. */
class InclItemPuzzleBinding(
    private val rootView: ConstraintLayout,
    val background: View,
    val contentLayout: LinearLayout,
    val gl35: Guideline,
    val pictureOption: TextView,
    val title: TextView,
    val videoOption: TextView,
) : ViewBinding {
    /**
     * Meets ViewBinding's root with the private rootView and keeps the narrower type.
     */
    override val root: ConstraintLayout get() = rootView
}
