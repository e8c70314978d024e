package app.order2

import android.view.View
import com.fenreto.feature.support.order.OrderSelectActivity

/**
 * A tap on the item at position of owner: on an order status tab it turns the pager to that tab.
 */
class ReplyClickListener(val owner: Any, val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (owner) {
            is OrderSelectActivity -> owner.mBinding.viewPager.currentItem = position
        }
    }
}
