/*
 * Ties the activity's support list to its adapter's change events. After each of the six
 * notification kinds, the default handling runs first. Then the list's item decorations are
 * invalidated, so offsets and drawing are recomputed on the next layout.
 */
package support.ui

import androidx.recyclerview.widget.RecyclerView
import com.fenreto.feature.support.support.SupportActivity

/**
 * 监听 RecyclerView 的数据变化，在变化后重新计算 ItemDecoration
 */
internal class RecyclerDecorationObserver(
    private val activity: SupportActivity
) : RecyclerView.AdapterDataObserver() {

    override fun onChanged() {
        super.onChanged()
        activity.binding.supportSupportList.invalidateItemDecorations()
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
        super.onItemRangeChanged(positionStart, itemCount)
        activity.binding.supportSupportList.invalidateItemDecorations()
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        super.onItemRangeInserted(positionStart, itemCount)
        activity.binding.supportSupportList.invalidateItemDecorations()
    }

    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount)
        activity.binding.supportSupportList.invalidateItemDecorations()
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        super.onItemRangeRemoved(positionStart, itemCount)
        activity.binding.supportSupportList.invalidateItemDecorations()
    }

    /**
     * The base implementation of this payload variant forwards to the two-argument
     * onItemRangeChanged above, so a payload change invalidates the decorations twice.
     */
    override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
        super.onItemRangeChanged(positionStart, itemCount, payload)
        activity.binding.supportSupportList.invalidateItemDecorations()
    }
}
