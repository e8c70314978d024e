/*
 * Handles taps on a rating row: the agree view reports 1 and the disagree view reports 2 to the
 * holder's rate callback, together with its adapter position, but only when that view is not
 * already selected; other view ids are ignored.
 */
package app.support.binder

import android.view.View
import app.resources.ResourceIds

class RateClickListener(private val holder: RateDelegate.RateHolder) : ((View) -> Unit) {

    override fun invoke(view: View) {
        val index = view.id
        when (index) {
            ResourceIds.support_support_rate_agree_fl -> {
                if (!view.isSelected) {
                    //set to agree
                    holder.myRateCallback.onRefresh(holder.adapterPosition, 1)
                }
            }
            ResourceIds.support_support_rate_disagree_fl -> {
                if (!view.isSelected) {
                    //set to disagree
                    holder.myRateCallback.onRefresh(holder.adapterPosition, 2)
                }
            }
        }
    }

}
