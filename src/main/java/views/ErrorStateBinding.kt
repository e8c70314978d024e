/*
 * Holds views a caller already found, with no lookup of its own; root returns the rootView passed
 * in, kept apart from the refreshLayout field.
 */
package views

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding

/** A pull-to-refresh state of the ticket list with its two views (the error action and text, or the list and its scroll view). */
class ErrorStateBinding(
    private val rootView: SwipeRefreshLayout,
    val primaryView: View,
    val secondaryView: View,
    val refreshLayout: SwipeRefreshLayout,
) : ViewBinding {
    override val root: SwipeRefreshLayout get() = rootView
}
