/*
 * Builds the seven tab titles and the line indicator for a navigator over order statuses. Each
 * tab's title and count come from the activity's tabs list, and tapping a title switches the
 * activity's view pager to that position.
 */
package app.order2

import android.content.Context
import android.graphics.Color
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.core.text.HtmlCompat
import com.fenreto.feature.support.order.OrderSelectActivity
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView

class OrderTabAdapter(val activity: OrderSelectActivity) : CommonNavigatorAdapter() {

	/**
	 * The count is fixed, so activity.tabs must hold at least seven entries or getTitleView fails
	 * when indexing.
	 */
	override fun getCount(): Int = 7

	override fun getIndicator(context: Context): IPagerIndicator {
		val indicator = LinePagerIndicator(context)
		indicator.setMode(2)
		indicator.setLineHeight(UIUtil.dip2px(context, 3.0).toFloat())
		indicator.setLineWidth(UIUtil.dip2px(context, 20.0).toFloat())
		indicator.setRoundRadius(UIUtil.dip2px(context, 1.5).toFloat())
		indicator.setStartInterpolator(AccelerateInterpolator())
		indicator.setEndInterpolator(DecelerateInterpolator(2f))
		val colors = ArrayList<Int>()
		colors.add(Color.parseColor("#F2354E"))
		indicator.setColors(colors)
		return indicator
	}

	override fun getTitleView(context: Context, position: Int): IPagerTitleView {
		val simplePagerTitleView = BadgePagerTitleView(context)
		val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
		// The normal and selected colors are both black, so the selected tab is marked only by the
		// indicator line.
		colorTransitionPagerTitleView.setNormalColor(Color.BLACK)
		colorTransitionPagerTitleView.setSelectedColor(Color.BLACK)
		val orderTab = activity.tabs[position]
		var title: String = orderTab.title
		val count = orderTab.count
		// A null or zero count leaves the title plain. From 999 up the count shows as 999+, so
		// 1500 gives Title(999+) and 12 gives Title(12), each wrapped in a font tag.
		if (count != null && count.toInt() != 0)
			title += if (count.toInt() >= 999) """<font color="#666666">(%s)</font>""".format("999+")
			else """<font color="#666666">(%d)</font>""".format(orderTab.count)
		// The title is parsed as HTML so that the font tag styles only the count.
		colorTransitionPagerTitleView.text = HtmlCompat.fromHtml(title, 0)
		// A tap on a tab turns the pager to it.
		colorTransitionPagerTitleView.setOnClickListener { activity.mBinding.viewPager.currentItem = position }
		simplePagerTitleView.setInnerPagerTitleView(colorTransitionPagerTitleView)
		return simplePagerTitleView
	}

}
