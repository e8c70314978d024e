/*
 * Inflates the puzzle host layout and finds its progress bar and fragment container. All lookups
 * run before any check. A when block then either builds the binding or names the first missing id
 * in the exception.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.FragmentContainerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.ids.ViewIds

/** The views of layout puzzle_activity: the navigation host and the progress view over it. */
class PuzzleActivityBinding(
    private val rootView: FrameLayout,
    val progressFragment: ContentLoadingProgressBar,
    val puzzleFragment: FragmentContainerView,
) : ViewBinding {
    override val root: FrameLayout get() = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): PuzzleActivityBinding {
            // The layout comes from the puzzle module's R while the ids come from ViewIds.
            val root = inflater.inflate(puzzle.R.layout.puzzle_activity, parent, false)
            // Attaches only when asked and a parent exists.
            if (attachToParent) parent?.addView(root)
            val progressFragment = ViewBindings.findChildViewById<ContentLoadingProgressBar>(root, ViewIds.progress_fragment)
            val puzzleFragment = ViewBindings.findChildViewById<FragmentContainerView>(root, ViewIds.puzzle_fragment)
            // The else branch returns, so this when yields a value only for a missing view; smart
            // casts make both views non-null there.
            val missingId = when {
                progressFragment == null -> ViewIds.progress_fragment
                puzzleFragment == null -> ViewIds.puzzle_fragment
                else -> return PuzzleActivityBinding(root as FrameLayout, progressFragment, puzzleFragment)
            }
            // Reached only when a view is missing; the message names the first absent id in check
            // order.
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
        }
    }
}
