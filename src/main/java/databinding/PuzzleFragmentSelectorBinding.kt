/*
 * Inflates the photo selector layout and binds its grid, three collage stubs and toolbar. All
 * lookups run first. A when block then either returns the binding, with the toolbar wrapped by its
 * own bind, or throws naming the first missing id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.ids.ViewIds
import toolbar.LayoutBinding

/** The views of layout puzzle_fragment_selector: the photo grid, the collage stubs and the toolbar. */
class PuzzleFragmentSelectorBinding(
    private val rootView: ConstraintLayout,
    val rvPuzzleMode: RecyclerView,
    val stubFour: ViewStub,
    val stubThree: ViewStub,
    val stubTwo: ViewStub,
    val toolbar: LayoutBinding,
) : ViewBinding {
    override val root: ConstraintLayout get() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PuzzleFragmentSelectorBinding {
            // Inflated without attaching so the returned view is the layout's root.
            val root = inflater.inflate(puzzle.R.layout.puzzle_fragment_selector, parent, false)
            // Attaches only when asked and a parent exists.
            if (attachToParent) parent?.addView(root)
            // findChildViewById searches beneath root, never matching root itself.
            val rvPuzzleMode = ViewBindings.findChildViewById<RecyclerView>(root, ViewIds.rv_puzzle_mode)
            val stubFour = ViewBindings.findChildViewById<ViewStub>(root, ViewIds.stub_four)
            val stubThree = ViewBindings.findChildViewById<ViewStub>(root, ViewIds.stub_three)
            val stubTwo = ViewBindings.findChildViewById<ViewStub>(root, ViewIds.stub_two)
            val toolbar = ViewBindings.findChildViewById<View>(root, ViewIds.toolbar)
            // The check order is grid, four, three, two, then toolbar; with stub_three and the
            // toolbar both absent, stub_three is reported.
            val missingId = when {
                rvPuzzleMode == null -> ViewIds.rv_puzzle_mode
                stubFour == null -> ViewIds.stub_four
                stubThree == null -> ViewIds.stub_three
                stubTwo == null -> ViewIds.stub_two
                toolbar == null -> ViewIds.toolbar
                else -> return PuzzleFragmentSelectorBinding(root as ConstraintLayout, rvPuzzleMode, stubFour, stubThree, stubTwo, LayoutBinding.bind(toolbar))
            }
            // Reached only when a view is missing, after every lookup has run.
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
        }
    }
}
