/*
 * A ViewBinding whose root is the SwipeRefreshLayout given first.
 */
package layouts

import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding

/** The empty state of the ticket list: a pull-to-refresh holding the start-a-conversation button. */
class EmptyStateBinding(
    private val rootView: SwipeRefreshLayout,
    val startConversationButton: TextView,
    val refreshLayout: SwipeRefreshLayout,
) : ViewBinding {
    /**
     * Exposes the private rootView as the ViewBinding root.
     */
    override val root: SwipeRefreshLayout get() = rootView
}
