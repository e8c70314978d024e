/*
 * Every click finishes the activity, whatever the action number or the clicked view.
 */
package product.list

import android.view.View
import com.fenreto.feature.support.product.ProductSelectActivity

/**
 * The close icon (0), its touch area (1) and the dimmed area above the sheet (2) all close the
 * picker without a choice.
 */
class ProductSelectClickListener(val activity: ProductSelectActivity, val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
