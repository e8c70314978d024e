/*
 * Hides the soft keyboard whenever the results list actually scrolls, as long as some view in the
 * activity holds focus.
 */
package helpcenter

import android.content.Context
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.RecyclerView

import com.fenreto.feature.support.help_center.HelpCenterActivity

class HelpCenterScrollListener(private val activity: HelpCenterActivity) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // RecyclerView also calls onScrolled with zero deltas after a layout pass; skipping those
        // means layout alone never closes the keyboard.
        if (dx != 0 || dy != 0) {
            val currentFocus = activity.currentFocus
            if (currentFocus != null) {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
            }
        }
    }
}
