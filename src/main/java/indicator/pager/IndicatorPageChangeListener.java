/*
 * Registered as a ViewPager page-change listener, it passes each of the three callbacks' arguments
 * unchanged to the indicator's navigator. The navigator is looked up anew on every event, so
 * replacing it on the indicator takes effect from the next callback. The indicator itself is fixed
 * at construction.
 */
package indicator.pager;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Forwards ViewPager events to the indicator's navigator. While it has none, events are
 * dropped, not queued.
 */
public class IndicatorPageChangeListener implements ViewPager.OnPageChangeListener {
    public final MagicIndicator indicator;

    public IndicatorPageChangeListener(MagicIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Reads the navigator twice; the null check only guards the value returned by this first
        // call.
        if (indicator.getNavigator() != null) {
            indicator.getNavigator().onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (indicator.getNavigator() != null) {
            indicator.getNavigator().onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator.getNavigator() != null) {
            indicator.getNavigator().onPageScrollStateChanged(state);
        }
    }

}
