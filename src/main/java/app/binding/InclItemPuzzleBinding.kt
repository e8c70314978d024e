/*
 * ViewBinding that only stores the tile's views, doing no inflating or lookup itself.
 */
package app.binding

import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** The views of layout puzzle_include_item_mode (a template tile), built by PuzzlePhotoAdapter. */
class InclItemPuzzleBinding(
    private val rootView: ConstraintLayout,
    val clItemPuzzle: ConstraintLayout,
    val ivDesc: ImageView,
    val ivPicture: ImageView,
    val ivPrice: ImageView,
    val space: Space,
    val tvWhatsApp: TextView,
) : ViewBinding {
    /**
     * Exposes the stored root under the narrower ConstraintLayout type, so callers need no cast.
     */
    override val root: ConstraintLayout get() = rootView
}
