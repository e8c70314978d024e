package app.order2

import android.content.Context
import android.graphics.Color
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.fenreto.feature.support.order.OrderSelectActivity

class OrderTabAdapter(val activity: OrderSelectActivity) : ui.a_2() {

	/**
	 * Fixed at 7 tabs; activity.tabs must hold at least 7 entries.
	 */
	override fun a(): Int = 7

	override fun b(context: Context): ui.c_2 {
		val indicator = vi.a_2(context)
		indicator.setMode(2)
		indicator.setLineHeight(sh.r_2.k(context, 3.0).toFloat())
		indicator.setLineWidth(sh.r_2.k(context, 20.0).toFloat())
		indicator.setRoundRadius(sh.r_2.k(context, 1.5).toFloat())
		indicator.setStartInterpolator(AccelerateInterpolator())
		indicator.setEndInterpolator(DecelerateInterpolator(2f))
		val colors = ArrayList<Int>()
		colors.add(Color.parseColor("#F2354E"))
		indicator.setColors(colors)
		return indicator
	}

	override fun c(context: Context, position: Int): ui.d_2 {
		val simplePagerTitleView = yi.a_2(context)
		val colorTransitionPagerTitleView = xi.a_2(context)
		colorTransitionPagerTitleView.setNormalColor(Color.BLACK)
		// Both states use the same color, so the title color never changes on selection.
		colorTransitionPagerTitleView.setSelectedColor(Color.BLACK)
		val orderTab = activity.tabs[position]
		var title: String = orderTab.title
		val count = orderTab.count
		// A null or zero count shows the bare title.
		if (count != null && count.toInt() != 0)
			// Example: 42 appends "(42)"; 999 or more appends "(999+)".
			title += if (count.toInt() >= 999) """<font color="#666666">(%s)</font>""".format("999+")
			else """<font color="#666666">(%d)</font>""".format(orderTab.count)
		// The title holds font markup for the count, not plain text.
		colorTransitionPagerTitleView.text = u0.b_2.a(title, 0)
		colorTransitionPagerTitleView.setOnClickListener(ReplyClickListener(activity, position))
		simplePagerTitleView.setInnerPagerTitleView(colorTransitionPagerTitleView)
		return simplePagerTitleView
	}

}
