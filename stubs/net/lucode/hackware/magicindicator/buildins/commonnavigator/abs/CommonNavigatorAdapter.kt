// Stand-in for MagicIndicator's CommonNavigator contracts (buildins.commonnavigator.abs): the adapter that
// makes the tab titles and the indicator, and what those must do when a tab is selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.content.Context
import android.database.DataSetObservable
import android.database.DataSetObserver
import android.graphics.Rect

abstract class CommonNavigatorAdapter {
    private val observable = DataSetObservable()

    abstract fun getCount(): Int
    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView
    abstract fun getIndicator(context: Context): IPagerIndicator?

    fun registerDataSetObserver(observer: DataSetObserver) = observable.registerObserver(observer)

    fun unregisterDataSetObserver(observer: DataSetObserver) = observable.unregisterObserver(observer)

    fun notifyDataSetChanged() = observable.notifyChanged()
}

interface IPagerTitleView {
    fun onSelected(index: Int, totalCount: Int)
    fun onDeselected(index: Int, totalCount: Int)
}

/**
 * MagicIndicator's IPagerIndicator is given PositionData instead of Rect and also receives scroll
 * offsets and states; this one gets only title bounds and selections.
 */
interface IPagerIndicator {
    /** The bounds of each title in the navigator's strip, in title order. */
    fun onPositionDataProvide(titleBounds: List<Rect>)
    fun onPageSelected(position: Int)
}
