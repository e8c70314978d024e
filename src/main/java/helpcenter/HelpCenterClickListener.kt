/*
 * Handles clicks on help-center views by the action code given at construction. Code 0 hides the
 * keyboard and resets an empty or failed search, 1 reloads the data, and any other value goes
 * back.
 */
package helpcenter

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.fenreto.feature.support.help_center.HelpCenterActivity

class HelpCenterClickListener(
    private val activity: HelpCenterActivity,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val currentFocus = activity.currentFocus
                if (currentFocus != null) {
                    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(currentFocus.windowToken, 0)
                }
                // The search is reset only when no results are listed and the empty or error
                // layout is showing, so a click during normal results leaves the list alone.
                if (activity.searchAdapter.items.size == 0 &&
                    (activity.binding.emptyLayout.visibility == View.VISIBLE ||
                            activity.binding.errorLayout.visibility == View.VISIBLE)
                ) {
                    activity.resetSearch()
                }
            }

            1 -> {
                activity.loadData()
            }

            else -> {
                activity.onBackClick(v)
            }
        }
    }
}
