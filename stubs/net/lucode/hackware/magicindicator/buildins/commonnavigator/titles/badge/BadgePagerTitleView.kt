// Stand-in for MagicIndicator's BadgePagerTitleView: a frame around an inner title view, passing selection on.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * Holds no badge here; MagicIndicator's version also places a badge view beside the inner title.
 */
class BadgePagerTitleView(context: Context) : FrameLayout(context), IPagerTitleView {
    private var inner: IPagerTitleView? = null

    fun setInnerPagerTitleView(view: IPagerTitleView) {
        inner = view
        removeAllViews()
        if (view is View) addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
    }

    override fun onSelected(index: Int, totalCount: Int) {
        inner?.onSelected(index, totalCount)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        inner?.onDeselected(index, totalCount)
    }
}
