/*
 * Inflates the mode screen and binds its preview include, template list, collage stub and toolbar.
 * The four preview children are looked up inside the include and wrapped in their own
 * LayoutBinding. The toolbar view is handed to the toolbar binding's bind. A when block checks
 * every lookup in a fixed order and either returns the binding or throws naming the first missing
 * id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.ids.ViewIds
import o9.LayoutBinding
import toolbar.LayoutBinding as ToolbarBinding

/** The views of layout puzzle_fragment_mode: the preview, the template list and the collage stub. */
class PuzzleFragmentModeBinding(
    private val rootView: LinearLayout,
    val inclPreview: LayoutBinding,
    val rvPuzzleMode: RecyclerView,
    val stubMulti: ViewStub,
    val toolbar: ToolbarBinding,
) : ViewBinding {
    override val root: LinearLayout get() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PuzzleFragmentModeBinding {
            // Inflated without attaching so the returned view is the layout's root.
            val root = inflater.inflate(puzzle.R.layout.puzzle_fragment_mode, parent, false)
            // Attaches only when asked and a parent exists.
            if (attachToParent) parent?.addView(root)
            val preview = ViewBindings.findChildViewById<View>(root, ViewIds.incl_preview)
            val rvPuzzleMode = ViewBindings.findChildViewById<RecyclerView>(root, ViewIds.rv_puzzle_mode)
            val stubMulti = ViewBindings.findChildViewById<ViewStub>(root, ViewIds.stub_multi)
            val toolbar = ViewBindings.findChildViewById<View>(root, ViewIds.toolbar)
            // Searched with findViewById under the include's root. A null preview makes all four
            // null, and the preview check below reports that first.
            val ivPicture = preview?.findViewById<ImageView>(ViewIds.iv_picture)
            val tvDesc = preview?.findViewById<AppCompatTextView>(ViewIds.tv_desc)
            val tvPrice = preview?.findViewById<AppCompatTextView>(ViewIds.tv_price)
            val tvWhatsApp = preview?.findViewById<AppCompatTextView>(ViewIds.tv_whats_app)
            // The checks go preview, its four children, then list, stub and toolbar. For example,
            // a preview lacking tv_price with the toolbar also absent reports tv_price.
            val missingId = when {
                preview == null -> ViewIds.incl_preview
                ivPicture == null -> ViewIds.iv_picture
                tvDesc == null -> ViewIds.tv_desc
                tvPrice == null -> ViewIds.tv_price
                tvWhatsApp == null -> ViewIds.tv_whats_app
                rvPuzzleMode == null -> ViewIds.rv_puzzle_mode
                stubMulti == null -> ViewIds.stub_multi
                // Passing every check smart-casts the values to non-null for the else branch,
                // which casts the preview root to ConstraintLayout.
                toolbar == null -> ViewIds.toolbar
                else -> return PuzzleFragmentModeBinding(
                    root as LinearLayout,
                    LayoutBinding(preview as ConstraintLayout, ivPicture, tvDesc, tvPrice, tvWhatsApp),
                    rvPuzzleMode, stubMulti, ToolbarBinding.bind(toolbar)
                )
            }
            // Reached only when a view is missing; the message names the first absent id.
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
        }
    }
}
