/*
 * A pager snap helper for LinearLayoutManager lists. In any mode other than 2, it aligns the start
 * of the first visible item, or of the next item, with the list start instead of using the base
 * helper's choice. findSnapView picks that item, and calculateDistanceToFinalSnap returns how far
 * to scroll on each axis to align it.
 */
package app.recycler2

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.PagerSnapHelper
import kotlin.math.abs

class SnapPageHelper(mode: Int) : PagerSnapHelper() {
    // 0 falls back to mode 2, which snaps through the base helper's own calculations.
    val mode = if (mode == 0) 2 else mode

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        // Only the first non-null RecyclerView is kept. Later attaches still reach the base
        // helper, but distanceToAlign keeps measuring against the first one.
        if (this.recyclerView == null) this.recyclerView = recyclerView
        super.attachToRecyclerView(recyclerView)
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        if (mode == 2) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView)
        }
        // An axis the layout manager cannot scroll stays 0 in the returned pair.
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally())
            out[0] = distanceToAlign(targetView, layoutManager, OrientationHelper.createOrientationHelper(layoutManager, 0))
        if (layoutManager.canScrollVertically())
            out[1] = distanceToAlign(targetView, layoutManager, OrientationHelper.createOrientationHelper(layoutManager, 1))
        return out
    }

    fun distanceToAlign(view: View, layoutManager: RecyclerView.LayoutManager?, helper: OrientationHelper?): Int {
        // Before any attach, or for other layout managers, the distance is 0, so no snap scroll
        // happens.
        val recyclerView = recyclerView ?: return 0
        if  (layoutManager !is LinearLayoutManager) return 0
        val position = recyclerView.getChildLayoutPosition(view)
        // Example: if the start offset is 600 and the total space 1000, 600 >= 500, so the distance is -400.
        return if (position == 0 && layoutManager.reverseLayout ||
                position == layoutManager.itemCount - 1 &&
                layoutManager.reverseLayout && !recyclerView.clipToPadding)
        // For reversed edge items, a start offset past half the total space is taken from the far end.
            helper!!.getDecoratedStart(view).let { if (it >= helper.totalSpace / 2) it - helper.totalSpace else it }
        else
            helper!!.getDecoratedStart(view)
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
        var snapView: View? = null
        if (mode == 2) {
            return super.findSnapView(layoutManager)
        }
        when {
            // Horizontal scrolling is checked first, so a manager that scrolls both ways snaps
            // only horizontally.
            layoutManager!!.canScrollHorizontally() ->
                snapView = findSnapView(layoutManager, OrientationHelper.createOrientationHelper(layoutManager, 0))
            layoutManager.canScrollVertically() ->
                snapView = findSnapView(layoutManager, OrientationHelper.createOrientationHelper(layoutManager, 1))
        }
        return snapView
    }

    fun findSnapView(layoutManager: RecyclerView.LayoutManager?, helper: OrientationHelper?): View? {
        if (layoutManager!!.childCount == 0) return null
        if (layoutManager !is LinearLayoutManager) return null
        val manager = layoutManager as LinearLayoutManager
        val position = manager.findFirstVisibleItemPosition()
        val child = layoutManager.findViewByPosition(position) ?: return null
        // Once the last item is fully visible there is no snap target, so the end of the list is
        // not pulled back.
        if (manager.findLastCompletelyVisibleItemPosition() == manager.itemCount - 1) return null
        // Move on to the next item once the first visible one is at least half scrolled out.
        return if (abs(helper!!.getDecoratedStart(child)) >= helper.getDecoratedMeasurement(child) / 2)
            layoutManager.findViewByPosition(position + 1)
        else
            child
    }

    var recyclerView: RecyclerView? = null
}
