/*
 * Implements every ViewPager page change callback with an empty body, for places that need a
 * listener that does nothing.
 */
package app.order2

import androidx.viewpager.widget.ViewPager

class NoopPageChangeListener : ViewPager.OnPageChangeListener {
	override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

	override fun onPageSelected(position: Int) {}

	override fun onPageScrollStateChanged(state: Int) {}
}
