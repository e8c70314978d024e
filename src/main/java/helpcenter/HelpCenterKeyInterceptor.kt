package helpcenter

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.fenreto.feature.support.help_center.HelpCenterActivity

/**
 * The back-key interceptor of the search box; invoke takes a KeyEvent and returns a Boolean.
 */
class HelpCenterKeyInterceptor(private val activity: HelpCenterActivity) : (KeyEvent) -> Boolean {
    // Returns true when the back key was consumed to leave the empty or error search state.
    override fun invoke(p1: KeyEvent): Boolean {
        val event = p1
        return if (activity.searchAdapter.items.size == 0) {
            // With no results the keyboard is hidden even when the key is then not consumed.
            val currentFocus = activity.currentFocus
            if (currentFocus != null) {
                (activity.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager).hideSoftInputFromWindow(
                    currentFocus.windowToken, 0)
            }
            if (activity.binding.emptyLayout.visibility == View.VISIBLE || activity.binding.errorLayout.visibility == View.VISIBLE) {
                activity.resetSearch()
                true
            } else false
        } else false
    }
}
