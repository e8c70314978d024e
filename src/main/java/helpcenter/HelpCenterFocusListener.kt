/*
 * Shows the search overlay on focus only. Nothing here hides it again.
 */
package helpcenter

import android.view.View
import com.fenreto.feature.support.help_center.HelpCenterActivity

/**
 * Focusing the search box opens the search overlay: the dimmed background and the result list.
 */
class HelpCenterFocusListener(private val activity: HelpCenterActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Losing focus does nothing here, so the overlay stays visible until other code hides it.
        if (hasFocus) {
            activity.binding.searchListBg.visibility = View.VISIBLE
            activity.binding.searchList.visibility = View.VISIBLE
        }
    }
}
