/*
 * Adapter for the product picker's tab strip. The tab count and titles come from
 * activity.products, read whenever the navigator asks. The indicator is one rounded line of fixed
 * size. Selection is shown by the line only, since both title colors are black. Tapping a title
 * sets the pager's current item, and the navigator follows the pager.
 */
package product.list

import android.content.Context
import android.graphics.Color
import com.fenreto.feature.support.product.ProductSelectActivity
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * The product picker's tab strip: one title per tab, a red line under the selected one; a tab tap
 * turns the pager to it.
 */
class ProductIndicatorAdapter(val activity: ProductSelectActivity) : CommonNavigatorAdapter() {

    /**
     * The count is read live, so it must match the products list when the navigator rebuilds.
     */
    override fun getCount(): Int = activity.products.size

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        // MODE_EXACTLY draws the line at the width set below, not at the title's width.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY)
        // dip2px turns dp into pixels: 3 dp high, 20 dp wide, radius 1.5 dp.
        indicator.setLineHeight(UIUtil.dip2px(context, 3.0).toFloat())
        indicator.setLineWidth(UIUtil.dip2px(context, 20.0).toFloat())
        indicator.setRoundRadius(UIUtil.dip2px(context, 1.5).toFloat())
        indicator.setColors(listOf(Color.parseColor("#F2354E")))
        return indicator
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val titleView = ColorTransitionPagerTitleView(context)
        titleView.setNormalColor(Color.BLACK)
        // Normal and selected colors are the same, so the title text never changes color.
        titleView.setSelectedColor(Color.BLACK)
        // index comes from the navigator within getCount, so it stays inside activity.products.
        titleView.text = activity.products[index].title
        // The click only moves the pager, and the indicator then follows the page change.
        titleView.setOnClickListener { activity.getBinding().viewPager.currentItem = index }
        return titleView
    }
}
