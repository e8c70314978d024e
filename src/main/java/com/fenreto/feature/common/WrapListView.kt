/*
 * A ListView that measures its height to fit all of its rows instead of the parent's height limit.
 */
package com.fenreto.feature.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ListView

/**
 * 高度按全部内容测量的ListView
 *
 */
class WrapListView(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Int.MAX_VALUE shr 2 is the largest size a MeasureSpec can hold, since the top two bits
        // store the mode.
        val expandSpec = View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2,
            View.MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
