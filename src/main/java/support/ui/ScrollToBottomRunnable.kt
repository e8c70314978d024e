/*
 * Runnable that, when the support list can scroll in either direction, switches the layout manager
 * to stack from the end and jumps to the last item.
 */
package support.ui

import com.fenreto.feature.support.support.SupportActivity

class ScrollToBottomRunnable(private val activity: SupportActivity) : Runnable {
    override fun run() {
        val recyclerView = activity.binding.supportSupportList
        // A list whose content fits on screen is left as is. An empty list cannot scroll, so the
        // index itemCount() - 1 is never -1 here.
        if (recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1)) {
            activity.layoutManager.setStackFromEnd(true)
            activity.layoutManager.scrollToPositionWithOffset(activity.adapter.itemCount() - 1, 0)
        }
    }
}
