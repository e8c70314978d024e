package app.recycler2

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.q_2
import androidx.recyclerview.widget.w_2
import kotlin.math.abs

/**
 * mode 2 aligns through the base helper; any other mode works only with a LinearLayoutManager and
 * otherwise gives no snap distance or view.
 */
class SnapPageHelper(mode: Int) : q_2() {
    // 0 falls back to mode 2, which snaps through the base helper's own calculations.
    val mode = if (mode == 0) 2 else mode

    override fun a(recyclerView: RecyclerView?) {
        // Only the first RecyclerView given is stored; later calls still reach super but never
        // replace it.
        if (this.recyclerView == null) this.recyclerView = recyclerView
        super.a(recyclerView)
    }

    /**
     * An axis the layout manager cannot scroll always gets 0 in both modes.
     */
    override fun b(layoutManager: RecyclerView.o_2, targetView: View): IntArray? {
        if (mode == 2) {
            val out = IntArray(2)
            out[0] = if (layoutManager.canScrollHorizontally()) g(targetView, j(layoutManager)) else 0
            out[1] = if (layoutManager.canScrollVertically()) g(targetView, k(layoutManager)) else 0
            return out
        }
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally())
            out[0] = distanceToAlign(targetView, layoutManager, w_2.a(layoutManager, 0))
        if (layoutManager.canScrollVertically())
            out[1] = distanceToAlign(targetView, layoutManager, w_2.a(layoutManager, 1))
        return out
    }

    fun distanceToAlign(view: View, layoutManager: RecyclerView.o_2?, helper: w_2?): Int {
        // No snap movement until a RecyclerView has been stored, or for a layout manager that is
        // not linear.
        val recyclerView = recyclerView ?: return 0
        if  (layoutManager !is LinearLayoutManager) return 0
        val position = recyclerView.getChildLayoutPosition(view)
        // Example: if e gives 600 and k gives 1000, 600 >= 500, so the distance is -400.
        return if (position == 0 && layoutManager.reverseLayout ||
                position == layoutManager.itemCount - 1 &&
                layoutManager.reverseLayout && !recyclerView.clipToPadding)
        // For reversed edge items, a start offset past half the total space is taken from the far end.
            helper!!.e(view).let { if (it >= helper.k() / 2) it - helper.k() else it }
        else
            helper!!.e(view)
    }

    /**
     * Mode 2 checks the vertical axis first, the other modes the horizontal axis; only one axis is
     * ever used.
     */
    override fun d(layoutManager: RecyclerView.o_2?): View? {
        var snapView: View? = null
        if (mode == 2) {
            if (layoutManager!!.canScrollVertically())
                snapView = i(layoutManager, k(layoutManager))
            else if (layoutManager.canScrollHorizontally())
                snapView = i(layoutManager, j(layoutManager))
            return snapView
        }
        when {
            layoutManager!!.canScrollHorizontally() ->
                snapView = findSnapView(layoutManager, w_2.a(layoutManager, 0))
            layoutManager.canScrollVertically() ->
                snapView = findSnapView(layoutManager, w_2.a(layoutManager, 1))
        }
        return snapView
    }

    fun findSnapView(layoutManager: RecyclerView.o_2?, helper: w_2?): View? {
        // An empty layout yields no snap view.
        if (layoutManager!!.childCount == 0) return null
        if (layoutManager !is LinearLayoutManager) return null
        val manager = layoutManager as LinearLayoutManager
        val position = manager.findFirstVisibleItemPosition()
        val child = layoutManager.findViewByPosition(position) ?: return null
        // Once the last item is fully visible, no snap view is returned, so nothing snaps at the
        // end of the list.
        if (manager.findLastCompletelyVisibleItemPosition() == manager.itemCount - 1) return null
        // Move on to the next item once the first visible one is at least half scrolled out.
        return if (abs(helper!!.e(child)) >= helper.c(child) / 2)
            layoutManager.findViewByPosition(position + 1)
        else
            child
    }

    /**
     * Set only through a(); stays null until then.
     */
    var recyclerView: RecyclerView? = null
}
